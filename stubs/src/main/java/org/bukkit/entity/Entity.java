// Stand-in for Bukkit's Entity: what can take damage.
package org.bukkit.entity;

public interface Entity {
}
