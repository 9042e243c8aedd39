package com.telnetor.hook;

import com.telnetor.TelneTor;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Integración opcional con LuckPerms: al dar un tag, su permiso se añade al usuario.
 */
public class LuckPermsHook {

    private final TelneTor plugin;
    private LuckPerms luckPerms;

    public LuckPermsHook(TelneTor plugin) {
        this.plugin = plugin;
    }

    /** Takes the API that LuckPerms registers in the ServicesManager. */
    public void setup() {
        RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
        if (provider == null) {
            plugin.getLogger().warning("LuckPerms is installed but its API is not registered. The integration will remain disabled.");
            return;
        }
        luckPerms = provider.getProvider();
        plugin.getLogger().info("LuckPerms integration enabled.");
    }

    public boolean isEnabled() {
        return luckPerms != null;
    }

    /** Adds the permission node to the user and saves the user; a tag without permission adds nothing. */
    public void addPermission(UUID uuid, String permission) {
        if (permission == null || permission.isBlank()) return;
        luckPerms.getUserManager().modifyUser(uuid, user -> user.data().add(Node.builder(permission).build()));
    }
}
