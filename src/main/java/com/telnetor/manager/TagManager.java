/*
 * Keeps the server's tag definitions in a map keyed by lowercase id, filled from the tags section
 * of tags.yml and written back to that file on each change. load() rebuilds the map under the
 * write lock, and create and rename change both map and file while holding it. delete releases the
 * lock before editing the file, and setDisplay and setPermission change the Tag object returned by
 * get() with no map lock held. Ids in the file may use any case, so writtenIds finds the spellings
 * the file uses, and updates and removals then reach the existing sections instead of adding
 * lowercase duplicates.
 */
package com.telnetor.manager;

import com.telnetor.TelneTor;
import com.telnetor.model.FormatType;
import com.telnetor.model.Tag;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Registry of all available tags on the server.
 *
 * <p>Thread-safe: reads are concurrent and writes are exclusive through a
 * {@link ReentrantReadWriteLock}, so commands running on the main thread
 * and asynchronous lookups never see a half-modified map.</p>
 */
public class TagManager {

    private final TelneTor plugin;
    /**
     * Insertion order follows the file's section order, and getAll and getAvailableFor keep that
     * order; keys are always lowercase.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public TagManager(TelneTor plugin) {
        this.plugin = plugin;
    }

    public void load() {
        lock.writeLock().lock();
        try {
            // The map is cleared first, so a reload drops tags removed from the file. With no tags
            // section the registry stays empty and the early return skips the log line, though
            // finally still unlocks.
            tags.clear();
            FileConfiguration cfg = plugin.getConfigManager().getTagsConfig();
            ConfigurationSection section = cfg.getConfigurationSection("tags");
            if (section == null) return;

            FormatType defaultType = FormatType.fromString(
                    plugin.getConfigManager().getConfig().getString("default-format-type"), FormatType.LEGACY);

            for (String id : section.getKeys(false)) {
                ConfigurationSection tagSection = section.getConfigurationSection(id);
                if (tagSection == null) continue;

                String display = tagSection.getString("display", "");
                FormatType formatType = FormatType.fromString(tagSection.getString("format-type"), defaultType);
                // The default permission uses the id as written in the file, so a section named
                // VIP gets tags.VIP while its key is vip.
                String permission = tagSection.getString("permission", "tags." + id);

                // Sections that differ only in case, such as Vip and VIP, share one key, and the
                // later one in key order wins.
                tags.put(id.toLowerCase(), new Tag(id.toLowerCase(), display, formatType, permission));
            }
        } finally {
            lock.writeLock().unlock();
        }
        plugin.getLogger().info("Loaded " + tags.size() + " tags.");
    }

    /** Copy of all registered tags (safe for callers to iterate). */
    public Collection<Tag> getAll() {
        lock.readLock().lock();
        try {
            return List.copyOf(tags.values());
        } finally {
            lock.readLock().unlock();
        }
    }

    public Tag get(String id) {
        // A null id yields null rather than failing in toLowerCase, so exists(null) is false.
        if (id == null) return null;
        lock.readLock().lock();
        try {
            return tags.get(id.toLowerCase());
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean exists(String id) {
        return get(id) != null;
    }

    public boolean create(String id, String display, FormatType formatType, String permission) {
        String key = id.toLowerCase();
        lock.writeLock().lock();
        try {
            // An existing key, whatever its case, leaves both the map and the file untouched.
            if (tags.containsKey(key)) return false;
            Tag tag = new Tag(key, display, formatType, permission);
            tags.put(key, tag);
            // persist runs while the write lock is held, so no reader sees the new tag before its
            // file write has finished.
            persist(tag);
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean delete(String id) {
        String key = id.toLowerCase();
        Tag removed;
        lock.writeLock().lock();
        try {
            removed = tags.remove(key);
        } finally {
            lock.writeLock().unlock();
        }
        // An unknown id returns false before tags.yml is touched.
        if (removed == null) return false;

        FileConfiguration cfg = plugin.getConfigManager().getTagsConfig();
        // Setting null removes the tag's whole section from tags.yml, under each id it is written as.
        for (String written : writtenIds(key)) cfg.set("tags." + written, null);
        plugin.getConfigManager().saveTags();
        return true;
    }

    public boolean setDisplay(String id, String display) {
        Tag tag = get(id);
        if (tag == null) return false;
        // Changes the Tag instance held in the map in place, so later lookups see the new display;
        // the map lock is not held here.
        tag.setDisplay(display);
        persist(tag);
        return true;
    }

    public boolean setPermission(String id, String permission) {
        Tag tag = get(id);
        if (tag == null) return false;
        tag.setPermission(permission);
        persist(tag);
        return true;
    }

    /** Renames a tag ID. Fails if the new ID already exists. */
    public boolean rename(String oldId, String newId) {
        String oldKey = oldId.toLowerCase();
        String newKey = newId.toLowerCase();
        lock.writeLock().lock();
        try {
            Tag tag = tags.get(oldKey);
            // Renaming to the same id in another case, such as vip to VIP, returns false because
            // newKey is already present.
            if (tag == null || tags.containsKey(newKey)) return false;

            // The stored Tag under newKey carries over the old display, format type and
            // permission.
            Tag renamed = new Tag(newKey, tag.getDisplay(), tag.getFormatType(), tag.getPermission());
            tags.remove(oldKey);
            tags.put(newKey, renamed);

            FileConfiguration cfg = plugin.getConfigManager().getTagsConfig();
            // Old sections are removed before persist, so rename("Vip", "Gold") deletes tags.Vip
            // and, when the file has no Gold section, writes tags.gold.
            for (String written : writtenIds(oldKey)) cfg.set("tags." + written, null);
            persist(renamed);
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /** Persists a tag to tags.yml. */
    private void persist(Tag tag) {
        FileConfiguration cfg = plugin.getConfigManager().getTagsConfig();
        // For a tag loaded from a section named VIP, this writes tags.VIP.display rather than
        // creating a second tags.vip section.
        List<String> written = writtenIds(tag.getId());
        // The section the registry read (the last one of that key), or a new lowercase one.
        String base = "tags." + (written.isEmpty() ? tag.getId() : written.get(written.size() - 1));
        cfg.set(base + ".display", tag.getDisplay());
        // The format type is stored by its enum constant name.
        cfg.set(base + ".format-type", tag.getFormatType().name());
        cfg.set(base + ".permission", tag.getPermission());
        // Every persist saves the whole tags file, so each change is its own write.
        plugin.getConfigManager().saveTags();
    }

    /** Ids of tags.yml, as the file writes them, that load() stored under this lowercase key. */
    private List<String> writtenIds(String key) {
        ConfigurationSection section = plugin.getConfigManager().getTagsConfig().getConfigurationSection("tags");
        if (section == null) return List.of();
        // Matches case-insensitively in the order getKeys returns, the same order load() walked,
        // so the last match is the section load() kept.
        return section.getKeys(false).stream().filter(id -> id.equalsIgnoreCase(key)).toList();
    }

    /** Tags the given player is allowed to use (has the permission). */
    public List<Tag> getAvailableFor(Player player) {
        lock.readLock().lock();
        try {
            // A null or blank permission makes the tag available to every player.
            return tags.values().stream()
                    .filter(tag -> tag.getPermission() == null || tag.getPermission().isBlank()
                            || player.hasPermission(tag.getPermission()))
                    .toList();
        } finally {
            lock.readLock().unlock();
        }
    }
}
