/*
 * Checks the /tag select, remove, set and give commands: their permission checks, usage and error
 * messages, and what each one writes to players.yml or storage. It also covers the active-tag
 * cache across join, quit, restart and reload. MySQL storage is tested against a local server,
 * along with the fallback to YAML when the database cannot be reached.
 */
package com.telnetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnetor.database.StorageProvider;
import com.telnetor.manager.PlayerTagManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class PlayerTagTest extends ServerTest {

    @Test
    void selectNeedsTheTagPermissionOrAdminAndIsSaved() throws Exception {
        start();
        // Without tags.vip the selection is refused; the next three lines cover a missing
        // argument, an unknown id and the console as sender.
        assertHas(run("join Steve", "Steve: tag select vip"), "[Steve] &cYou cannot use the tag &6[VIP]&c.");
        assertHas(run("Steve: tag select"), "&cUsage: /tag select <tag>");
        assertHas(run("Steve: tag select ghost"), "&cUnknown tag: ghost");
        assertHas(run("tag select vip"), "[CONSOLE] &cOnly players can do that.");
        assertHas(run("perm Steve tags.vip", "Steve: tag select vip"), "[Steve] &aTag selected: &6[VIP]");
        // tags.admin allows a tag without holding that tag's own permission.
        assertHas(run("perm Steve tags.admin", "Steve: tag select dragon"), "[Steve] &aTag selected: &c[");
        assertHas(read("players.yml"), "active: dragon");
    }

    @Test
    void removeClearsTheActiveTag() throws Exception {
        start();
        run("join Steve", "perm Steve tags.vip", "Steve: tag select vip");
        assertHas(run("Steve: tag remove"), "[Steve] &aYour tag was removed.");
        // Removing the tag deletes the active key instead of writing an empty value.
        assertFalse(read("players.yml").contains("active"));
    }

    @Test
    void setForcesAnotherPlayersTag() throws Exception {
        start();
        assertHas(run("join Steve", "join Alex", "Alex: tag set Steve vip"), "[Alex] &cYou do not have permission");
        assertHas(run("perm Alex tags.admin.set", "Alex: tag set Steve dragon"), "[Alex] &aSet &c[", "as the tag of Steve.");
        assertHas(run("tag set Nobody vip"), "&cPlayer not found: Nobody");
        assertHas(run("tag set Steve ghost"), "&cUnknown tag: ghost");
        assertHas(read("players.yml"), "active: dragon");
    }

    @Test
    void giveRecordsTheGrantAndTellsBoth() throws Exception {
        start();
        assertHas(run("join Steve", "tag give Steve vip"),
                "[CONSOLE] &aGave &6[VIP] &ato Steve.", "[Steve] &aYou received the tag &6[VIP]&a.");
        UUID steve = Bukkit.getPlayerExact("Steve").getUniqueId();
        assertTrue(TelneTor.getInstance().getPlayerTagManager().hasBeenGranted(steve, "vip").get());
        assertHas(run("tag give Steve"), "&cUsage: /tag give <jugador> <tag>");
        // Without the give permission Steve is refused, even when giving to himself.
        assertHas(run("Steve: tag give Steve vip"), "[Steve] &cYou do not have permission");
    }

    @Test
    void activeTagIsLoadedOnJoinDroppedOnQuitAndSurvivesRestart() throws Exception {
        start();
        run("join Steve", "op Steve", "Steve: tag select vip");
        UUID steve = Bukkit.getPlayerExact("Steve").getUniqueId();
        start();
        PlayerTagManager tags = TelneTor.getInstance().getPlayerTagManager();
        // After a restart the cache stays empty until the player joins.
        assertNull(tags.getCachedActiveTagId(steve));
        run("join Steve", "tab Steve tag ");
        assertEquals("vip", tags.getCachedActiveTagId(steve));
        run("quit Steve");
        assertNull(tags.getCachedActiveTagId(steve));

        // A reload enables the plugin with Steve already online.
        run("join Steve");
        TelneTor.getInstance().onDisable();
        TelneTor.getInstance().onEnable();
        run("tab Steve tag ");
        // The tag is cached without a new join event, so enabling must load players who are
        // already online.
        assertEquals("vip", TelneTor.getInstance().getPlayerTagManager().getCachedActiveTagId(steve));
    }

    @Test
    void mysqlKeepsActiveTagsAndGrants() throws Exception {
        write("config.yml", "storage:\n  type: MYSQL\n");
        write("database.yml", "host: 127.0.0.1\nport: 3306\ndatabase: test\nusername: root\npassword: ''\n");
        assertHas(start(), "Storage initialized in MYSQL mode.");
        // A name unique to each run keeps this player apart from rows that earlier runs left in
        // the database.
        String name = "Sql" + System.nanoTime();
        run("join " + name, "op " + name, name + ": tag select dragon", "tag give " + name + " vip");
        UUID uuid = Bukkit.getPlayerExact(name).getUniqueId();
        // Restarting shows that the values come from the database rather than from the cache.
        start();
        StorageProvider storage = TelneTor.getInstance().getStorageProvider();
        assertEquals("dragon", storage.getActiveTag(uuid).get());
        assertTrue(storage.hasBeenGranted(uuid, "vip").get());
        // Selecting dragon made it active but did not grant it.
        assertFalse(storage.hasBeenGranted(uuid, "dragon").get());
        assertHas(run("join " + name, name + ": tag remove"), "&aYour tag was removed.");
        assertNull(storage.getActiveTag(uuid).get());
    }

    @Test
    void unreachableDatabaseFallsBackToYaml() throws Exception {
        write("config.yml", "storage:\n  type: MYSQL\n");
        // The connection to port 1 is expected to fail, so init throws and the plugin must fall
        // back to YAML.
        write("database.yml", "host: 127.0.0.1\nport: 1\n");
        assertHas(start(), "[SEVERE] [TelneTor] Error initializing MYSQL storage", "Falling back to YAML.");
        assertHas(run("join Steve", "op Steve", "Steve: tag select vip"), "[Steve] &aTag selected: &6[VIP]");
        assertHas(read("players.yml"), "active: vip");
    }
}
