package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's Platform, which no registry serves: the members userLogin calls. No
 * client app and no account are here: asking for the user answers cancelled.
 */
public class Platform {

    private final String name;
    private PlatformActionListener listener;
    private final Db db = new Db();

    Platform(String name) {
        this.name = name;
    }

    public boolean isClientValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * This does nothing here, whereas ShareSDK's removeAccount clears the platform's stored
     * authorisation.
     */
    public void removeAccount(boolean removeCookie) {
    }

    public Db getDb() {
        return db;
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onCancel(this, 0);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /** The platform's stored account: none. */
    public static class Db {
        public String getToken() {
            return null;
        }

        public String getUserId() {
            return null;
        }
    }
}
