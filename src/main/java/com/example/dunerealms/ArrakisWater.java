/*
 * Makes water scarce in any world named "arrakis", matched without regard to case. Several
 * listeners cancel water flow, water-bucket placement, ice and snow forming, and cauldrons turning
 * into water cauldrons. Buckets filled from full source blocks are tagged with a persistent byte
 * so that the sell command can later find and count them. A second fill listener may post a
 * bounty, warn everyone in the world and spawn hostile husks against players whose faction lacks
 * water authority. The command method stores water careers in the shared database and sells tagged
 * buckets, and the nested populator carves rare sietch shelters into new chunks.
 */
package com.example.dunerealms;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Husk;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.CauldronLevelChangeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ArrakisWater implements Listener {
    /**
     * waterKey marks buckets collected here; only its presence is checked, so any byte value
     * counts as tagged.
     */
    private final DuneCore plugin; private final Economy economy; private final Politics politics; private final NamespacedKey waterKey; private final Map<UUID,String> careers=new HashMap<>();
    ArrakisWater(DuneCore p, Economy e, Politics pol){plugin=p;economy=e;politics=pol;waterKey=new NamespacedKey("dunerealms","finite_arrakis_water");}
    /**
     * tagged returns false for null stacks and for items without meta before it reads the data
     * container.
     */
    private boolean arrakis(World w){return w.getName().equalsIgnoreCase("arrakis");} private boolean tagged(ItemStack i){return i!=null&&i.hasItemMeta()&&i.getItemMeta().getPersistentDataContainer().has(waterKey,PersistentDataType.BYTE);}
    /**
     * Targets the water block next to the clicked face; level 0 is a full source. Only then is the
     * resulting bucket replaced with a named, tagged one, and flowing water gives an ordinary
     * bucket.
     */
    @EventHandler public void onFill(PlayerBucketFillEvent e){if(!arrakis(e.getBlockClicked().getWorld()))return;Block water=e.getBlockClicked().getRelative(e.getBlockFace());if(water.getType()==Material.WATER&&water.getBlockData() instanceof Levelled l&&l.getLevel()==0){ItemStack item=new ItemStack(Material.WATER_BUCKET);ItemMeta m=item.getItemMeta();m.setDisplayName(ChatColor.AQUA+"Arrakis Water - Finite Source");m.getPersistentDataContainer().set(waterKey,PersistentDataType.BYTE,(byte)1);item.setItemMeta(m);e.setItemStack(item);}}
    /**
     * Cancelling every spread of water in the world keeps sources in place and stops flowing water
     * from moving on.
     */
    @EventHandler public void onFlow(BlockFromToEvent e){if(arrakis(e.getBlock().getWorld())&&e.getBlock().getType()==Material.WATER)e.setCancelled(true);}
    /**
     * Any water bucket is refused here, tagged or not, so collected water can only be sold; other
     * bucket types are untouched.
     */
    @EventHandler public void onPlace(PlayerBucketEmptyEvent e){if(arrakis(e.getBlock().getWorld())&&e.getBucket()==Material.WATER_BUCKET){e.setCancelled(true);e.getPlayer().sendMessage(ChatColor.RED+"Water cannot be placed on Arrakis. Every natural source is finite.");}}
    /**
     * Stops water from freezing into ice and stops snow from forming, so neither can become
     * another water source.
     */
    @EventHandler public void onIce(BlockFormEvent e){if(arrakis(e.getBlock().getWorld())&&(e.getNewState().getType()==Material.ICE||e.getNewState().getType()==Material.SNOW))e.setCancelled(true);}
    /**
     * Refuses any cauldron change whose result is a water cauldron, whatever the cause.
     */
    @EventHandler public void onCauldron(CauldronLevelChangeEvent e){if(arrakis(e.getBlock().getWorld())&&e.getNewState().getType()==Material.WATER_CAULDRON)e.setCancelled(true);} 
    /**
     * This handles the same fill event as onFill, on arrakis only.
     * Players whose faction lacks water authority trigger it with the configured chance (default
     * 0.30). Reward example: spice price 100 gives max(1, 50) * 1.45 = 72.5, rounded to 73. A
     * price of 0 or 1 still pays 1. With no shared database only the player is told, and the
     * broadcast and spawns still follow. A thrown error stops before them.
     */
    @EventHandler public void onCollect(PlayerBucketFillEvent e){Player p=e.getPlayer();if(!arrakis(e.getBlockClicked().getWorld())||politics.isAuthorizedWater(plugin.factionOf(p)))return;if(e.getBlockClicked().getRelative(e.getBlockFace()).getType()!=Material.WATER)return;if(Math.random()>=plugin.getConfig().getDouble("arrakis-water.smuggler-retaliation-chance",.30))return;int spice=plugin.spiceSellPrice();int reward=(int)Math.round(Math.max(1,spice/2)*1.45);String world=p.getWorld().getName();try{if(plugin.sharedDatabase()!=null)plugin.sharedDatabase().issueBounty(p.getUniqueId(),world,reward);else p.sendMessage(ChatColor.RED+"Bounty tracking requires shared database.");}catch(Exception ex){plugin.getLogger().warning("Could not issue bounty: "+ex.getMessage());return;}
        // The warning goes to every player in the same world, not only nearby ones. Two husks
        // spawn at the player's height within 4 blocks on x and z; each spawn has its own catch,
        // so a failed spawn does not stop the other.
        for(Player local:p.getWorld().getPlayers())local.sendMessage(ChatColor.RED+"WATER SMUGGLER ACTIVE: "+p.getName()+"! Bounty: "+reward+" Solaris. Hunt them down!");for(int i=0;i<2;i++){Location l=p.getLocation().clone().add((Math.random()-.5)*8.0,0,(Math.random()-.5)*8.0);try{Husk hostile=p.getWorld().spawn(l,Husk.class);hostile.setCustomName(ChatColor.RED+"Angry Local");hostile.setTarget(p);}catch(Exception ignored){}}}
    /**
     * For sell, stack amounts of tagged items are summed, with base = max(1, price/2) and a 1.45
     * multiplier for smugglers. Example: 3 buckets at a spice price of 100 give base 50 and gross
     * round(217.5) = 218, or 150 without authority. The levy comes off gross, and every tagged
     * storage slot is cleared before the deposit. A career is cached in the map only after the
     * database save succeeds.
     */
    public void command(Player p,String[] a){if(a.length<2){p.sendMessage(ChatColor.AQUA+"/dune water guild|smuggler|sell|status");return;}String mode=a[1].toLowerCase(Locale.ROOT);if(mode.equals("guild")||mode.equals("smuggler")){try{if(plugin.sharedDatabase()==null)throw new IllegalStateException("Shared database required");plugin.sharedDatabase().saveWaterCareer(p.getUniqueId(),mode);careers.put(p.getUniqueId(),mode);p.sendMessage(ChatColor.GREEN+"Water career selected: "+mode);}catch(Exception ex){p.sendMessage(ChatColor.RED+"Water career could not be saved. Try again later.");}}else if(mode.equals("status")){try{String career=plugin.sharedDatabase()==null?"none":plugin.sharedDatabase().loadWaterCareer(p.getUniqueId());p.sendMessage("Water career: "+career+". Crafting authority: "+plugin.waterVialCraftingRole(p.getUniqueId()));}catch(Exception ex){p.sendMessage(ChatColor.RED+"Water career unavailable. Try again later.");}}else if(mode.equals("sell")){int count=0;for(ItemStack item:p.getInventory().getStorageContents())if(tagged(item))count+=item.getAmount();if(count==0){p.sendMessage(ChatColor.RED+"You have no collected Arrakis water buckets.");return;}int base=Math.max(1,plugin.spiceSellPrice()/2);boolean smuggler=!politics.isAuthorizedWater(plugin.factionOf(p));int gross=(int)Math.round(count*base*(smuggler?1.45:1.0));if(smuggler)plugin.reportSmuggling(p,"WATER",gross);int levy=politics.levy(p.getUniqueId(),gross);for(int i=0;i<p.getInventory().getStorageContents().length;i++){ItemStack item=p.getInventory().getItem(i);if(tagged(item))p.getInventory().setItem(i,null);}economy.depositPlayer(p,gross-levy);p.sendMessage(ChatColor.GOLD+"Sold "+count+" water buckets for "+(gross-levy)+" Solaris (Trust levy "+levy+").");}else p.sendMessage("/dune water guild|smuggler|sell|status");}
    public static final class SietchPopulator extends BlockPopulator {
        @Override public void populate(WorldInfo world, Random random, int cx, int cz, LimitedRegion region){
            // Runs only in the arrakis world and in about one chunk in 90.
            if(!world.getName().equalsIgnoreCase("arrakis")||random.nextInt(90)!=0)return;
            // Offsets 4..11 keep the ±4 footprint inside the chunk: 4-4 = 0 and 11+4 = 15. y is
            // the surface height at that column.
            int x=cx*16+4+random.nextInt(8), z=cz*16+4+random.nextInt(8), y=region.getHighestBlockYAt(x,z);
            // The site needs surface y of at least 65, 12 blocks of headroom below the build
            // limit, and at least 12 blocks above the minimum height for the cave 10 blocks down.
            if(y<65||y>world.getMaxHeight()-12||y-12<world.getMinHeight())return;
            // The cave is a 7x7 room at dy -9..-5, whose lowest two layers (dy -9 and -8) are
            // water and the rest air. At dy 0..3 sits a 7x7 hut with sandstone walls on its ±3
            // edges and a roof at dy 3. Cells outside the limited region are skipped.
            for(int dx=-4;dx<=4;dx++)for(int dz=-4;dz<=4;dz++)for(int dy=-10;dy<=3;dy++){int ax=x+dx,az=z+dz,ay=y+dy;if(!region.isInRegion(ax,ay,az))continue;boolean cave=dy>=-9&&dy<=-5&&Math.abs(dx)<=3&&Math.abs(dz)<=3;if(cave)region.setType(ax,ay,az,dy<=-8?Material.WATER:Material.AIR);else if(dy>=0&&dy<=3&&Math.abs(dx)<=3&&Math.abs(dz)<=3){boolean wall=Math.abs(dx)==3||Math.abs(dz)==3||dy==3;region.setType(ax,ay,az,wall?Material.SANDSTONE:Material.AIR);}}
            // Clears a shaft at the centre column from dy -7 to 2 and lines the column beside it
            // with ladders, linking the hut to the cave.
            for(int dy=-7;dy<=2;dy++){if(region.isInRegion(x,y+dy,z))region.setType(x,y+dy,z,Material.AIR);if(region.isInRegion(x+1,y+dy,z))region.setType(x+1,y+dy,z,Material.LADDER);}
            // The banner sits one block above the hut roof at dy 3.
            if(region.isInRegion(x,y+4,z))region.setType(x,y+4,z,Material.ORANGE_BANNER);
        }
    }
}
