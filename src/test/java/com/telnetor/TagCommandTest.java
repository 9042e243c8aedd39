/*
 * Exercises the /tag command end to end through ServerTest: each test starts a server in a fresh
 * temporary folder, feeds it console lines and asserts on the collected output and on the YAML
 * files under plugins/TelneTor. Output lines are prefixed with their recipient in brackets, such
 * as [Steve] or [CONSOLE], and keep the raw & colour codes, so assertions match unrendered text.
 * Files meant to be read at startup are written before start(); the reload test rewrites them
 * after start, so only the reload command can pick them up.
 */
package com.telnetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnetor.api.TagsAPI;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class TagCommandTest extends ServerTest {

    @Test
    void startWritesFilesRegistersTheApiAndStopDisables() throws Exception {
        // Startup must create the four default data files and report two tags; after stop() the
        // TagsAPI registration must be gone, so disabling has to unregister the service.
        assertHas(start(), "Enabling TelneTor", "Loaded 2 tags.", "Storage initialized in YAML mode.");
        for (String file : new String[]{"config.yml", "tags.yml", "database.yml", "lang/messages_en.yml"}) {
            assertTrue(data(file).isFile(), file);
        }
        assertTrue(Bukkit.getServicesManager().getRegistration(TagsAPI.class) != null);
        stop();
        assertNull(Bukkit.getServicesManager().getRegistration(TagsAPI.class));
    }

    @Test
    void helpAnswersHelpAndUnknownSubcommands() throws Exception {
        start();
        String help = run("join Steve", "Steve: tag help");
        assertHas(help, "[Steve] &6--- Tags ---", "&e/tag select <tag> &7- Selecciona un tag", "&e/tag reload");
        // An unknown subcommand must print exactly the help text, so the two outputs are compared
        // whole.
        assertEquals(help, run("Steve: tag nonsense"));
    }

    @Test
    void listShowsTagsWithPermissionHeldOrNoPermission() throws Exception {
        start();
        // Steve holds no permissions yet, so the empty list shows that both default tags require
        // one.
        assertHas(run("join Steve", "Steve: tag list"), "[Steve] &7No tags available.");
        // A tag registered through the API with a null permission is listed for every player.
        TelneTor.getInstance().getApi().registerTag("free", "&aFree", null);
        String list = run("perm Steve tags.vip", "Steve: tag list");
        assertHas(list, "&7- &6[VIP] &8(vip)", "&7- &aFree &8(free)");
        // dragon stays hidden because Steve holds only tags.vip.
        assertFalse(list.contains("dragon"));
        // The console may list on behalf of a named player, but a bare list from the console is
        // refused.
        assertHas(run("tag list Steve"), "[CONSOLE] &7- &6[VIP]");
        assertHas(run("tag list"), "[CONSOLE] &cOnly players can do that.");
    }

    @Test
    void previewRendersLegacyAndMiniMessage() throws Exception {
        start();
        assertHas(run("tag preview vip"), "[CONSOLE] &7Preview: &6[VIP]");
        // Only the first letters of the rendered gradient are matched.
        assertHas(run("tag preview dragon"), "[CONSOLE] &7Preview: &c[&#ff6149D&#ff6d3dr");
        assertHas(run("tag preview ghost"), "&cUnknown tag: ghost");
        assertHas(run("tag preview"), "&cUsage: /tag preview <tag>");
    }

    @Test
    void staffCreateEditRenameAndDeleteTags() throws Exception {
        start();
        // Steve has no staff permission, while the console lines below are allowed.
        assertHas(run("join Steve", "Steve: tag create knight &7[Knight]"), "[Steve] &cYou do not have permission");
        assertHas(run("tag create knight &7[Sir Knight]"), "&aTag knight created.");
        // The new tag is saved to disk at once, with tags.<id> as its default permission.
        assertHas(read("tags.yml"), "knight:", "display: '&7[Sir Knight]'", "permission: tags.knight");
        assertHas(run("tag create knight x"), "&cA tag with id knight already exists.");
        // An id without display text is a usage error, not an empty tag.
        assertHas(run("tag create knight"), "&cUsage: /tag create <id> <texto...>");
        assertHas(run("tag edit knight display &9[Knight]"), "&aTag knight edited (display).");
        assertHas(run("tag edit knight permission tags.staff"), "&aTag knight edited (permission).");
        // A field name other than display or permission gives the usage message.
        assertHas(run("tag edit knight colour red"), "&cUsage: /tag edit");
        assertHas(run("tag edit ghost display x"), "&cUnknown tag: ghost");
        // Rename replies with the new id; the read below checks that display and permission
        // carried over.
        assertHas(run("tag rename knight paladin"), "&aTag paladin edited (id).");
        assertHas(read("tags.yml"), "paladin:", "display: '&9[Knight]'", "permission: tags.staff");
        assertFalse(read("tags.yml").contains("knight:"));
        // Renaming onto the existing id vip is refused, and the reply names the source id paladin.
        assertHas(run("tag rename paladin vip"), "&cUnknown tag: paladin");
        assertHas(run("tag delete paladin"), "&aTag paladin deleted.");
        // A second delete of the same id is reported as unknown.
        assertHas(run("tag delete paladin"), "&cUnknown tag: paladin");
        assertFalse(read("tags.yml").contains("paladin"));
    }

    @Test
    void idsWrittenInUppercaseAreEditedRenamedAndDeletedInPlace() throws Exception {
        // Ids are seeded with capitals while the commands below use lower case.
        write("tags.yml", "tags:\n  Knight:\n    display: '&7[Knight]'\n  Mage:\n    display: '&5[Mage]'\n");
        start();
        run("tag edit knight display &9[Knight]", "tag rename mage wizard", "tag reload");
        // The edit keeps the original key Knight, while the rename writes the new id in lower
        // case.
        assertHas(read("tags.yml"), "Knight:\n    display: '&9[Knight]'", "wizard:");
        // Neither a lower-case duplicate of Knight nor the old Mage key may remain.
        assertFalse(read("tags.yml").contains("knight:") || read("tags.yml").contains("Mage:"));
        // After delete and reload, the lower-case lookup finds nothing.
        assertHas(run("tag delete knight", "tag reload", "tag preview knight"), "&cUnknown tag: knight");
    }

    @Test
    void reloadReadsConfigMessagesAndTagsFromDisk() throws Exception {
        start();
        write("tags.yml", "tags:\n  hero:\n    display: '<blue>[Hero]'\n    format-type: minimessage\n");
        write("config.yml", "language: es\n");
        assertHas(run("join Steve", "Steve: tag reload"), "[Steve] &cYou do not have permission");
        // The reply is already in Spanish, so messages are reloaded before the confirmation is
        // sent.
        assertHas(run("tag reload"), "Loaded 3 tags.", "&aConfiguración recargada.");
        // The MiniMessage <blue> tag of hero comes back as the legacy code &9.
        assertHas(run("tag preview hero"), "&7Vista previa: &9[Hero]");
    }

    @Test
    void tabCompletesSubcommandsTagsPlayersAndFields() throws Exception {
        start();
        // A non-op player is offered only these five subcommands, in this order, and nothing else.
        assertEquals("[Steve] menu list select remove preview\n", run("join Steve", "tab Steve tag "));
        assertHas(run("tab Steve tag select d"), "[Steve] dragon");
        // Once opped, the same prefix also offers the staff subcommands rename and reload.
        assertHas(run("op Steve", "tab Steve tag r"), "[Steve] remove rename reload");
        assertHas(run("tab Steve tag give S"), "[Steve] Steve");
        // The third argument of set completes tag ids.
        assertHas(run("tab Steve tag set Steve v"), "[Steve] vip");
        // After a tag id, edit offers the two editable fields.
        assertHas(run("tab Steve tag edit vip "), "[Steve] display permission");
    }

    @Test
    void languagePicksFileFallsBackToEnglishAndMergesMissingKeys() throws Exception {
        // The upper-case code ES still selects the Spanish messages.
        write("config.yml", "language: ES\n");
        start();
        assertHas(run("tag preview vip"), "&7Vista previa: &6[VIP]");
        write("config.yml", "language: fr\n");
        // This English file holds only a custom preview key; fr is unsupported, so the restart
        // falls back to English.
        write("lang/messages_en.yml", "tag:\n  preview: 'Look: %tag%'\n");
        assertHas(start(), "Language 'fr' is not supported");
        assertHas(run("tag preview vip"), "Look: &6[VIP]");
        // Keys missing from the file are written into it while the customised preview text is
        // kept.
        assertHas(read("lang/messages_en.yml"), "unknown-tag: '&cUnknown tag: %tag%'", "preview: 'Look: %tag%'");
    }
}
