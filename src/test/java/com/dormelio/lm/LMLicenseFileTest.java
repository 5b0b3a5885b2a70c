package com.dormelio.lm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * License files (job 9): only the vendor's keys pass, so every file made
 * here is refused.
 *
 */
public class LMLicenseFileTest {
    // Instance Variables =======================================================

    /** Where the license files are written. */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Helpers ==================================================================

    private File file(String text) throws Exception {
        File f = tmp.newFile();
        Files.writeString(f.toPath(), text);
        return f;
    }

    private String refusal(String keyBlock) {
        return assertThrows(LMLicenseException.class, () -> new LMLicenseFile(keyBlock)).getArg();
    }

    // Tests ====================================================================

    /**
     * A file that does not parse, or whose root is not eLicense, is refused.
     */
    @Test
    public void filesThatDoNotParseAreRefused() throws Exception {
        File broken = file("<eLicense>unclosed");
        File wrongRoot = file("<license>AAAA</license>");

        LMLicenseException x = assertThrows(LMLicenseException.class,
            () -> new LMLicenseFile(broken));
        assertTrue(x.getArg(), x.getArg().startsWith("Parse error"));

        x = assertThrows(LMLicenseException.class, () -> new LMLicenseFile(wrongRoot));
        assertTrue(x.getArg(), x.getArg().contains("not <eLicense>"));
        assertTrue(x.getMessage().contains(x.getArg()));
    }

    /**
     * Keys that are not base-64, not whole blocks, not below the modulus or
     * not signed by the vendor are refused.
     */
    @Test
    public void keysThatDoNotDecodeAreRefused() throws Exception {
        File notBase64 = file("<eLicense>\n  not*base*64\n</eLicense>");
        LMLicenseException x = assertThrows(LMLicenseException.class,
            () -> new LMLicenseFile(notBase64));
        assertTrue(x.getArg(), x.getArg().startsWith("Error reading license file"));

        assertTrue(refusal(Base64.getEncoder().encodeToString(new byte[100])).contains("length"));

        byte[] block = new byte[128];
        java.util.Arrays.fill(block, (byte)0xff);
        assertTrue(refusal(Base64.getEncoder().encodeToString(block)).contains("block"));

        java.util.Arrays.fill(block, (byte)0);
        block[127] = 2;
        assertTrue(refusal(Base64.getEncoder().encodeToString(block)).startsWith("Invalid key block"));
    }
}
