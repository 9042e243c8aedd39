/*
 * Starts the plugin in a test server through ServerTest and checks its integrations from the
 * outside: chat rendering, the PlaceholderAPI expansion, LuckPerms grants, and the TagsAPI service
 * with its change events. Each test sends script lines through run and matches the returned text
 * with assertHas. start is called again to restart the server with other plugins or config files.
 */
package com.telnetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnetor.api.TagsAPI;
import com.telnetor.api.event.PlayerTagChangeEvent;
import com.telnetor.model.Tag;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class IntegrationTest extends ServerTest {

    @Test
    void chatIsRenderedFromChatFormatOnlyWhenNotLeftToAnotherPlugin() throws Exception {
        start();
        // Under the first start the chat arrives in the plain <name> form. Once
        // hook-external-chat-plugin is written as false and the server restarted, the same kind of
        // message comes back in the plugin's format, with Steve's VIP tag.
        assertHas(run("join Steve", "op Steve", "Steve: tag select vip", "chat Steve hello"), "[Steve] <Steve> hello");
        write("config.yml", "hook-external-chat-plugin: false\n");
        start();
        String chat = run("join Steve", "join Alex", "chat Steve hello there", "chat Alex &chi");
        assertHas(chat, "[Alex] &6[VIP] &fSteve&7: &fhello there", "[CONSOLE] &6[VIP] &fSteve&7: &fhello there",
                "[Steve] &fAlex&7: &f&chi");
    }

    @Test
    void placeholderGivesTheActiveTagWithPlaceholderApiOnly() throws Exception {
        assertHas(start("PlaceholderAPI"), "PlaceholderAPI integration enabled (%tagsplugin_tag%).");
        assertHas(run("join Steve", "papi Steve [%tagsplugin_tag%]"), "[PlaceholderAPI] []");
        run("op Steve", "Steve: tag select dragon");
        // The second placeholder has an unknown param, so the hook returns null and it is left in
        // the output as written.
        assertHas(run("papi Steve %tagsplugin_tag% %tagsplugin_other%"), "[PlaceholderAPI] &c[&#ff6149D", " %tagsplugin_other%");
        // A restart without PlaceholderAPI must log nothing about it.
        assertFalse(start().contains("PlaceholderAPI"));
    }

    @Test
    void giveAddsTheTagPermissionThroughLuckPerms() throws Exception {
        assertHas(start("LuckPerms"), "LuckPerms integration enabled.");
        // With LuckPerms, giving vip adds its permission node, so the tag appears in Steve's list.
        // Without LuckPerms the same give leaves the list empty.
        assertHas(run("join Steve", "tag give Steve vip", "Steve: tag list"), "[Steve] &7- &6[VIP] &8(vip)");
        assertHas(start(), "LuckPerms is not installed.");
        assertHas(run("join Steve", "tag give Steve vip", "Steve: tag list"), "[Steve] &7No tags available.");
    }

    @Test
    void tagsApiServesOtherPluginsAndTheirListenersSeeEveryChange() throws Exception {
        start();
        TagsAPI api = Bukkit.getServicesManager().getRegistration(TagsAPI.class).getProvider();
        List<String> changes = new CopyOnWriteArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onChange(PlayerTagChangeEvent event) {
                changes.add(id(event.getPreviousTag()) + ">" + id(event.getNewTag()));
            }
        }, TelneTor.getInstance());
        // Each step below should fire exactly one change event, except the failed set to ghost.
        // Clicking slot 0 of Steve's own menu selects vip, the first tag listed.
        run("join Steve", "join Alex", "op Steve", "Steve: tag select vip", "Steve: tag remove", "tag set Steve dragon",
                "Steve: tag", "click Steve 0");
        Player steve = Bukkit.getPlayerExact("Steve");
        assertTrue(api.setActiveTag(steve, "dragon").get());
        // An unknown id returns false and leaves dragon active.
        assertFalse(api.setActiveTag(steve, "ghost").get());
        assertEquals("dragon", api.getActiveTag(steve).getId());
        assertEquals("dragon", api.getActiveTagId(steve.getUniqueId()).get());
        api.clearActiveTag(steve).get();
        assertNull(api.getActiveTag(steve));
        assertEquals(List.of("null>vip", "vip>null", "null>dragon", "dragon>vip", "vip>dragon", "dragon>null"), changes);

        assertTrue(api.registerTag("hero", "&9[Hero]", "tags.hero"));
        // Ids are compared without case, so HERO clashes with hero and is refused, and
        // getTag("Hero") still finds it.
        assertFalse(api.registerTag("HERO", "&9[Hero]", null));
        // The two configured tags plus hero.
        assertEquals(3, api.getRegisteredTags().size());
        assertEquals("&9[Hero]", api.getTag("Hero").getDisplay());
        assertTrue(api.canUseTag(steve, "hero"));
        // Alex has neither op nor tags.hero, so he cannot use the tag.
        assertFalse(api.canUseTag(Bukkit.getPlayerExact("Alex"), "hero"));
        assertFalse(api.canUseTag(steve, "ghost"));
        assertTrue(api.unregisterTag("hero"));
        assertFalse(api.unregisterTag("hero"));
        assertNull(api.getTag("hero"));
    }

    private static String id(Tag tag) {
        return tag == null ? null : tag.getId();
    }
}
