package components;

/**
 * Names a component; null when it has no name.
 */
public interface ComponentNameProvider {
    /**
     * Callers must allow for null, which means the component has no name.
     */
    String getComponentName();
}
