/*
 * Builds GL10 and GL20 objects from java.lang.reflect.Proxy, so libGDX's Android graphics can run
 * on the host without a GPU. Every call goes to a lambda that answers by method name: glGetString
 * returns fixed strings, status queries report success, and glGen/glCreate calls hand out
 * increasing ids. Any other call returns a zero-like default.
 */
package xyz.raltevan.kbsmade.raze;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;

/** Host-side GL stand-ins: a GL10 for the GLSurfaceView.Renderer callbacks and a GL20 for Gdx.gl/Gdx.gl20. */
final class FakeGl {
  private FakeGl() {}

  /** GL10 handed to onSurfaceCreated/onSurfaceChanged/onDrawFrame (AndroidGraphics reads GL_VERSION etc.). */
  static GL10 gl10() {
    return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
        (p, m, a) -> m.getName().equals("glGetString") ? glString((Integer) a[0]) : defaultValue(m.getReturnType()));
  }

  /** GL20 answering COMPILE_STATUS/LINK_STATUS with 1, handing out non-zero names, defaults otherwise. */
  static GL20 gl20() {
    // Ids start at 1, because 0 means "no object" in GL; the counter belongs to this GL20 object,
    // so the first generated id is 1, the next 2, and so on.
    AtomicInteger names = new AtomicInteger(1);
    return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> {
      String n = m.getName();
      if (n.equals("glGetString")) return glString((Integer) a[0]);
      // Only the overloads that pass an IntBuffer are answered; put(0, …) writes the first slot
      // without moving the buffer's position.
      if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && a[2] instanceof IntBuffer) {
        int pname = (Integer) a[1];
        ((IntBuffer) a[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
        return null;
      }
      if ((n.startsWith("glGen") || n.startsWith("glCreate")) && m.getReturnType() == int.class) return names.getAndIncrement();
      if (n.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
      return defaultValue(m.getReturnType());
    });
  }

  private static String glString(int name) {
    switch (name) {
      case GL20.GL_VERSION: return "OpenGL ES 2.0 fake";
      case GL20.GL_VENDOR: return "host";
      case GL20.GL_RENDERER: return "java.lang.reflect.Proxy";
      // Any other name gets an empty string.
      default: return "";
    }
  }

  private static Object defaultValue(Class<?> t) {
    if (t == boolean.class) return false;
    if (t == int.class) return 0;
    if (t == long.class) return 0L;
    if (t == float.class) return 0f;
    if (t == String.class) return "";
    // Void and object returns get null.
    return null;
  }
}
