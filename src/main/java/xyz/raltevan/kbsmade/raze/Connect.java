package xyz.raltevan.kbsmade.raze;

import java.util.HashMap;

/**
 * Static state shared across the game; the methods below forward to the FireConnection set through
 * setDb.
 */
public class Connect {

    public static float stock;
    public static final HashMap<String, Float> arrayList = new HashMap<>();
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
    /**
     * Null until setDb runs; every wrapper below dereferences it, so calling one earlier throws a
     * NullPointerException.
     */
    private static FireConnection FC; // Access to d-base.
    public static boolean menuBreak, playscreenBreak;

    public static void setDb(FireConnection db) {
        FC = db;
    }

    public interface FireConnection {
        void updateCar(float name, float contact, float fbookID, float city, float layout, float deco, float skin, int game, float vLoc, float vPlay);

        void getProfile();

        String[] checkUser();

        void createUser(String name, String contact);

        void sign(boolean out, String game, String uID);

        void transact(int amount);

        int adStatus();

        int regStatus();
    }

    static {
        // Set[0] is read by RAZE.playMusic as the music level: 0 pauses, and each step adds 0.333
        // volume.
        Set = new byte[4];
        online = "ONLINE";
        // wealth, steal_wealth and carSkinGarage each have fixed length 3, so indexes 0 to 2 only.
        wealth = new int[3];
        steal_wealth = new int[3];
        carSkinGarage = new String[3];
    }

    public static void updateCar(float x, float name, float contact, float fbookID, float city, float layout,
                                 float deco, float skin, int game, float vLoc, float vPlay) {
        // The car's x is kept in carX, where the FireConnection reads it; the other ten go on.
        carX = x;
        FC.updateCar(name, contact, fbookID, city, layout, deco, skin, game, vLoc, vPlay);
    }

    public static void getProfile() {
        FC.getProfile();
    }

    public static String[] checkUser() {
        return FC.checkUser();
    }

    public static void createUser(String name, String contact) {
        FC.createUser(name, contact);
    }

    public static void sign(boolean out, String game, String uID) {
        FC.sign(out, game, uID);
    }

    public static void transact(int amount) {
        FC.transact(amount);
    }

    public static int adStatus() {
        return FC.adStatus();
    }

    public static int regStatus() {
        return FC.regStatus();
    }
}
