/*
 * Holds game state as public static fields shared across the program, and forwards account, car
 * and store calls to the single FireConnection installed through setDb. Every forwarding method
 * dereferences that connection, so setDb must run before any of them or the call throws
 * NullPointerException. The static block sizes the arrays: Set gets four bytes, and wealth,
 * steal_wealth and carSkinGarage get three entries each.
 */
package xyz.raltevan.kbsmade.raze;

import java.util.HashMap;

public class Connect {

    public static float stock;
    /**
     * Starts empty and is filled by no code in this class; as a HashMap it keeps one value per
     * key, so a repeated put replaces the earlier entry.
     */
    public static final HashMap<String, Float> profile = new HashMap<>();
    public static byte pos, emo;
    public static String online;
    public static int rank;
    /*
     * Settings.
     */
    public static byte[] Set;
    public static int[] wealth;
    public static int[] steal_wealth;

    public static String stealId;
    public static boolean stealico;
    public static String[] carSkinGarage;
    public static String carSkin;
    public static float carX;
    private static FireConnection FC; // Access to d-base.
    public static boolean menuBreak, playscreenBreak;

    /**
     * Replaces any earlier connection, so every later forwarded call goes to the new one.
     */
    public static void setDb(FireConnection db) {
        FC = db;
    }

    public interface FireConnection {
        void updateCar(float bodyY, float rearX, float rearY, float frontX, float frontY, float wheelAngle, float damage, int gear, float fuel, float bodyAngle);

        void getProfile();

        String[] checkUser();

        void createUser(String email, String password);

        void sign(boolean signIn, String email, String password);

        void transact(int action);

        int adStatus();

        int regStatus();
    }

    static {
        // RAZE reads Set[0] as the music level: 0 pauses the track, and any other value scales the
        // volume by 0.333, so 3 gives about 0.999.
        Set = new byte[4];
        online = "ONLINE";
        wealth = new int[3];
        steal_wealth = new int[3];
        carSkinGarage = new String[3];
    }

    public static void updateCar(float x, float bodyY, float rearX, float rearY, float frontX, float frontY,
                                 float wheelAngle, float damage, int gear, float fuel, float bodyAngle) {
        // The car's x is kept in carX, where the FireConnection reads it; the other ten go on.
        carX = x;
        FC.updateCar(bodyY, rearX, rearY, frontX, frontY, wheelAngle, damage, gear, fuel, bodyAngle);
    }

    public static void getProfile() {
        FC.getProfile();
    }

    public static String[] checkUser() {
        return FC.checkUser();
    }

    public static void createUser(String email, String password) {
        FC.createUser(email, password);
    }

    public static void sign(boolean signIn, String email, String password) {
        FC.sign(signIn, email, password);
    }

    public static void transact(int action) {
        FC.transact(action);
    }

    public static int adStatus() {
        return FC.adStatus();
    }

    public static int regStatus() {
        return FC.regStatus();
    }
}
