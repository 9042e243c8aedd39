/*
 * Drives the tag menu and the staff panel through scripted joins, permissions and clicks, reading
 * the contents of each opened inventory slot from the captured output. The tests check what each
 * slot holds, that clicks select or remove tags, that paging moves by 45 entries, and that the
 * staff panel needs a permission and acts on the chosen player.
 */
package com.telnetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {

    @Test
    void tagMenuSelectsRemovesAndPagesWithoutLettingItemsOut() throws Exception {
        start();
        assertHas(run("tagmenu"), "[CONSOLE] &cOnly players can do that.");
        String menu = run("join Steve", "perm Steve tags.vip", "Steve: tag");
        assertHas(menu, "[Steve] opens \"&8Tags of Steve (1)\"",
                "  0: NAME_TAG &6[VIP] | &7Click to select (vip)", "  49: BARRIER &cRemove tag");
        assertFalse(menu.contains("dragon") || menu.contains("ARROW"));
        String click = run("click Steve 0");
        assertHas(click, "[Steve] &aTag selected: &6[VIP]");
        // The click is cancelled, so no item may be taken out of the menu.
        assertFalse(click.contains("takes"));
        assertHas(read("players.yml"), "active: vip");
        assertHas(run("Steve: tag menu", "click Steve 49"), "[Steve] &aYour tag was removed.");

        // Fifty more tags plus vip make 51 entries. Page 1 holds vip and t0-t43 in slots 0-44 plus
        // a next arrow; page 2 holds t44-t49 in slots 0-5 with a previous arrow and no next arrow.
        for (int i = 0; i < 50; i++) TelneTor.getInstance().getApi().registerTag("t" + i, "&7T" + i, null);
        assertHas(run("Steve: tagmenu"), "  44: NAME_TAG &7T43", "  53: ARROW &eNext page");
        String second = run("click Steve 53");
        assertHas(second, "opens \"&8Tags of Steve (2)\"", "  5: NAME_TAG &7T49", "  45: ARROW &ePrevious page");
        assertFalse(second.contains("53: ARROW"));
        assertHas(run("click Steve 45"), "opens \"&8Tags of Steve (1)\"");
    }

    @Test
    void staffPanelOpensAPlayersMenuToSetOrRemoveTheirTag() throws Exception {
        start();
        assertHas(run("tagstaff"), "[CONSOLE] &cOnly players can do that.");
        assertHas(run("join Steve", "join Alex", "Alex: tag staff"), "[Alex] &cYou do not have permission");
        assertHas(run("perm Steve tags.admin", "Steve: tagstaff"), "[Steve] opens \"&8Players (1)\"");
        assertHas(run("perm Alex tags.staff", "Alex: tagstaff"),
                "  0: PLAYER_HEAD &eSteve | &7Click to manage their tag", "  1: PLAYER_HEAD &eAlex");
        // Steve now holds tags.vip, so the menu Alex opens for Steve lists vip at slot 0.
        assertHas(run("perm Steve tags.vip", "click Alex 0"), "[Alex] opens \"&8Tags of Steve (1)\"", "  0: NAME_TAG &6[VIP]");
        assertHas(run("click Alex 0"), "[Alex] &aSet &6[VIP] &aas the tag of Steve.");
        UUID steve = Bukkit.getPlayerExact("Steve").getUniqueId();
        assertEquals("vip", TelneTor.getInstance().getPlayerTagManager().getCachedActiveTagId(steve));
        // Slot 0 is Steve's head in the panel, and slot 49 is the remove barrier in Steve's tag
        // menu.
        assertHas(run("Alex: tag staff", "click Alex 0", "click Alex 49"), "[Alex] &aRemoved the tag of Steve.");
        assertNull(TelneTor.getInstance().getPlayerTagManager().getCachedActiveTagId(steve));
    }
}
