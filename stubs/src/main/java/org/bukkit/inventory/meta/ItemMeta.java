// Stand-in for Bukkit's ItemMeta: an item's name, lore, data container, model and enchantments.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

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
    public boolean hasCustomModelData() { return customModelData != null; }
    public int getCustomModelData() { return customModelData == null ? 0 : customModelData; }
    public void setCustomModelData(Integer value) { customModelData = value; }
    public boolean hasEnchants() { return !enchants.isEmpty(); }
    public boolean hasEnchant(Enchantment e) { return enchants.containsKey(e); }
    public int getEnchantLevel(Enchantment e) { return enchants.getOrDefault(e, 0); }
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    /** False when the level is out of range and the restriction is not ignored. */
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > e.getMaxLevel())) return false;
        return !Objects.equals(enchants.put(e, level), level);
    }
    public boolean removeEnchant(Enchantment e) { return enchants.remove(e) != null; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data = data.copy();
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }
    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.lore, lore) && m.data.equals(data) && Objects.equals(m.itemModel, itemModel)
                && Objects.equals(m.customModelData, customModelData) && m.enchants.equals(enchants);
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, itemModel, customModelData, enchants); }
}
