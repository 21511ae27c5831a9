package com.ibm.webd.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Operating system matching: globs on system properties, negation, and the shipped list.
 */
public class OpSysPropTest {

    private static Map props(String os, String arch) {
        Map m = new HashMap();
        m.put("os.name", os);
        m.put("os.arch", arch);
        return m;
    }

    @Test
    public void matchesGlobsAndNegation() {
        Map linux = props("Linux", "amd64");
        assertTrue(new OpSysProp("os.name", "linux", false).matches(linux));
        assertTrue(new OpSysProp("os.name", "Lin*", false).matches(linux));
        assertTrue(new OpSysProp("os.name", "L?nux", false).matches(linux));
        assertFalse(new OpSysProp("os.name", "Lin", false).matches(linux));
        assertFalse(new OpSysProp("os.name", "Linux", true).matches(linux));
        assertTrue(new OpSysProp("os.name", "Win*", true).matches(linux));
        assertFalse(new OpSysProp("os.name", "Li.ux", false).matches(props("Linux", "x")));
        assertFalse(new OpSysProp("os.version", "5*", false).matches(linux));
        assertFalse(OpSysProp.globToRegex(null).matcher("").matches());
    }

    @Test
    public void shippedListNamesTheRunningSystem() {
        OpSysList l = OpSysXML.createObjList(Config.class.getResourceAsStream("oslist.xml"));
        Set names = l.getMatchingNameSet(props("Linux", "amd64"));
        assertTrue(names.contains("Linux"));
        assertTrue(names.contains("Linux_x86"));
        assertFalse(names.contains("Unix"));
        assertEquals(Set.of("Windows"), l.getMatchingNameSet(props("Windows XP", "x86")));
        assertEquals(Set.of("Unix"), l.getMatchingNameSet(props("SunOS", "sparc")));
    }
}
