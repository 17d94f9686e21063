package eu.dalvorix.shared.model.auth;

/**
 * A user that authentication found.
 */
public class User {

    /**
     * Holds only the name; no pass hash is kept.
     */
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
