// Stand-in for Bukkit's ItemMeta: an item's name, lore, data container, model and enchantments.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

public class ItemMeta implements PersistentDataHolder, Cloneable {
    private String displayName;
    private List<String> lore;
    private PersistentDataContainer data = new PersistentDataContainer();
    private NamespacedKey itemModel;
    private int customModelData;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean hasItemModel() { return itemModel != null; }
    public NamespacedKey getItemModel() { return itemModel; }
    public void setItemModel(NamespacedKey model) { itemModel = model; }
    /**
     * Here an unset value reads as 0, and nothing tells 0 apart from unset. Bukkit throws
     * IllegalStateException when no custom model data is set.
     */
    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(int value) { customModelData = value; }
    /** None: nothing here enchants an item. */
    public Map<Enchantment, Integer> getEnchants() { return Map.of(); }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = getLore();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }
    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && m.data.equals(data) && Objects.equals(m.itemModel, itemModel)
                && m.customModelData == customModelData;
    }
}
