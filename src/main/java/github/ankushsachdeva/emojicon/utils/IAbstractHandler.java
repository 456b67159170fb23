package github.ankushsachdeva.emojicon.utils;

/**
 * A handler that unpacks a sticker pack and records it.
 */
public interface IAbstractHandler {

    void explode() throws Exception;
}
