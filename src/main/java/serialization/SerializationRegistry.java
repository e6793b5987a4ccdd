/*
 * Holds four raw HashMaps, named for serializers, parsers, key serializers and key parsers, each
 * created empty with the instance.
 */
package serialization;

import java.util.HashMap;
import java.util.Map;

public final class SerializationRegistry {
    public final Map serializers = new HashMap();
    public final Map parsers = new HashMap();
    public final Map keySerializers = new HashMap();
    public final Map keyParsers = new HashMap();
}
