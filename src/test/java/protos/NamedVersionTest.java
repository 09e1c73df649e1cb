/*
 * Serialises a NamedVersion with a name and a default version message, parses it back through the
 * parser of the default instance, and checks that the two are equal and the name survives.
 */
package protos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.d2_2;
import org.junit.Test;

public class NamedVersionTest {

    @Test
    public void readsBackEqualThroughItsParser() throws Exception {
        NamedVersion sent = NamedVersion.newBuilder().setName("cards").setVersion(d2_2.getDefaultInstance()).build();
        NamedVersion read = NamedVersion.getDefaultInstance().getParserForType().parseFrom(sent.toByteArray());
        assertEquals(sent, read);
        assertEquals("cards", read.getName());
        assertTrue(read.toByteArray().length > 0);
    }
}
