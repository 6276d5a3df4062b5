package ir.tapsell.sdk.ads;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class ClientRegistryTest {

    @Test
    public void equalNormalizedKeysShareOneClient() {
        assertSame(ClientRegistry.getClient("Shop-Key"), ClientRegistry.getClient("shop-key"));
        assertNotSame(ClientRegistry.getClient("shop-key"), ClientRegistry.getClient("other-key"));
    }

    @Test
    public void defaultClientIsTheNullAndTheEmptyKey() {
        assertSame(ClientRegistry.getDefault(), ClientRegistry.getClient(null));
        assertSame(ClientRegistry.getDefault(), ClientRegistry.getClient(""));
        assertNotSame(ClientRegistry.getDefault(), ClientRegistry.getClient("shop-key"));
    }

    @Test
    public void buildParamsDescribesTheAd() {
        Map<String, String> params = AdUtils.buildParams(new AdInfo("Spring sale", "banner"));
        assertEquals(2, params.size());
        assertEquals("Spring sale", params.get("adTitle"));
        assertEquals("banner", params.get("zoneType"));
    }
}
