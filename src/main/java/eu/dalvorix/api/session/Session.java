package eu.dalvorix.api.session;

/**
 * The login of one user: the login method (such as "method.local"), the user name and the
 * SHA-256 hex of the password.
 */
public class Session {

    /**
     * All three fields are final and set once. Only the value passed as passHash is kept, never a
     * password.
     */
    private final String method;
    private final String userName;
    private final String passHash;

    public Session(String method, String userName, String passHash) {
        this.method = method;
        this.userName = userName;
        this.passHash = passHash;
    }

    public String getMethod() {
        return method;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassHash() {
        return passHash;
    }
}
