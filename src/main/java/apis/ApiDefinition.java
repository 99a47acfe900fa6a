package apis;

/**
 * Names a service API that clients talk to.
 */
public final class ApiDefinition {
    public final String name;

    public ApiDefinition(String name) {
        this.name = name;
    }
}
