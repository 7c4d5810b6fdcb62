/*
 * Checks that CacheManager removes every program with a given name, including duplicates that sit
 * next to each other, in both the full layout list and the recent layout list. Both static lists
 * are seeded directly and reset at the end, so later tests in the same sandbox start empty.
 */
package com.briteto.roamtool;

import static org.junit.Assert.assertEquals;

import com.briteto.roamtool.bean.CustomLayoutBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 同名布局全部删掉，相邻的同名项也不漏（CacheManager 在正向下标循环里删除） */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void sameNamedLayoutsAreAllReplacedOrRemoved() {
        // Two adjacent "A" entries plus a "B". Updating with a program named "A" must leave
        // exactly one "A", and it stays before "B".
        CacheManager.allLayouts = layouts("A", "A", "B");
        CacheManager.updateOneFromAllLayouts(program("A"));
        assertEquals(List.of("A", "B"), names(CacheManager.allLayouts));

        // Removing "A" from the recent list must drop both copies and leave only "B".
        CacheManager.recentLayouts = layouts("A", "A", "B");
        CacheManager.removeOneFromRecentLayouts(program("A"));
        assertEquals(List.of("B"), names(CacheManager.recentLayouts));
        // The lists are static, so they are put back to empty beans for the tests that run after
        // this one.
        CacheManager.allLayouts = new CustomLayoutBean();
        CacheManager.recentLayouts = new CustomLayoutBean();
    }

    private static CustomLayoutBean layouts(String... names) {
        CustomLayoutBean bean = new CustomLayoutBean();
        for (String n : names) {
            bean.getProgramList().add(program(n));
        }
        return bean;
    }

    private static CustomLayoutBean.Program program(String name) {
        CustomLayoutBean.Program p = new CustomLayoutBean.Program();
        p.setProgramName(name);
        return p;
    }

    private static List<String> names(CustomLayoutBean bean) {
        List<String> names = new ArrayList<>();
        // Entries are read as Object and cast, because getProgramList() is iterated without a
        // typed element.
        for (Object p : bean.getProgramList()) {
            names.add(((CustomLayoutBean.Program) p).getProgramName());
        }
        return names;
    }
}
