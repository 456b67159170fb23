package github.ankushsachdeva.emojicon.utils;

/**
 * A loader that reads one XML description into its root data object.
 */
public interface IAbstractLoader {

    void load() throws Exception;

    Object getRootData();

    String print();
}
