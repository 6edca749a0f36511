/*
 * Runs hourly server spice contracts paid through a Vault economy. load reads job definitions and
 * saved state. After that, tick re-rolls the offered contracts at each new clock hour and fails
 * overdue ones. Players accept one offered contract at a time, and harvest reports their progress.
 * Completion pays the contract, while failure withdraws a fine of 5% of pay rounded up. Offers,
 * the rotation hour and active contracts are written to a state file after changes, so they
 * survive restarts.
 */
package com.example.dunerealms;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

final class ServerJobs {
    /**
     * limitSeconds is the configured minute limit times 60.
     */
    private record Template(String id,String title,int spiceRequired,int pay,long limitSeconds){}
    /**
     * acceptedAt is in epoch seconds; harvested is capped at the template's required amount.
     */
    private record Active(String id,long acceptedAt,int harvested){}
    private final JavaPlugin plugin;private final Economy economy;private final Map<String,Template>templates=new LinkedHashMap<>();private final Map<UUID,Active>active=new HashMap<>();private final File stateFile;private final File jobsFile;private long rotationStart;private List<String>offers=new ArrayList<>();
    ServerJobs(JavaPlugin plugin,Economy economy){this.plugin=plugin;this.economy=economy;this.stateFile=new File(plugin.getDataFolder(),"server-jobs-state.yml");this.jobsFile=new File(plugin.getDataFolder(),"server-jobs.yml");}
    /**
     * State entries whose key is not a UUID are skipped. The immediate tick applies any rotation
     * or expiry that fell due while the server was down; it then repeats every 200 ticks after a
     * 20-tick delay.
     */
    void load(){if(!jobsFile.exists())plugin.saveResource("server-jobs.yml",false);reloadTemplates();YamlConfiguration y=YamlConfiguration.loadConfiguration(stateFile);rotationStart=y.getLong("rotation-start",0);offers=new ArrayList<>(y.getStringList("offers"));ConfigurationSection section=y.getConfigurationSection("active");if(section!=null)for(String id:section.getKeys(false))try{active.put(UUID.fromString(id),new Active(y.getString("active."+id+".id",""),y.getLong("active."+id+".accepted-at"),y.getInt("active."+id+".harvested")));}catch(IllegalArgumentException ignored){}tick();Bukkit.getScheduler().runTaskTimer(plugin,this::tick,20,200);}
    /**
     * Jobs with a non-positive required amount, pay or time limit are logged and left out; a
     * missing jobs section leaves no templates at all.
     */
    private void reloadTemplates(){templates.clear();YamlConfiguration y=YamlConfiguration.loadConfiguration(jobsFile);ConfigurationSection section=y.getConfigurationSection("jobs");if(section==null)return;for(String id:section.getKeys(false)){int required=y.getInt("jobs."+id+".spice-required"),pay=y.getInt("jobs."+id+".pay");long seconds=y.getLong("jobs."+id+".time-limit-minutes")*60;if(required<=0||pay<=0||seconds<=0){plugin.getLogger().warning("Invalid server job: "+id);continue;}templates.put(id,new Template(id,y.getString("jobs."+id+".title",id),required,pay,seconds));}}
    /**
     * Rotation windows align to epoch hours: at now=7300 the window starts at 7200. A new window
     * reloads definitions and picks at least one random offer, with offers-per-hour defaulting to
     * 3 and capped by the template count. Active contracts are iterated over a copy because fail
     * removes entries, and a contract whose template disappeared also fails. State is saved on
     * every tick.
     */
    private void tick(){long now=Instant.now().getEpochSecond(),window=3600;long current=(now/window)*window;if(rotationStart!=current){rotationStart=current;reloadTemplates();List<String>all=new ArrayList<>(templates.keySet());Collections.shuffle(all);int count=Math.max(1,YamlConfiguration.loadConfiguration(jobsFile).getInt("offers-per-hour",3));offers=new ArrayList<>(all.subList(0,Math.min(count,all.size())));Bukkit.broadcastMessage(ChatColor.GOLD+"[Koopkring] New server spice contracts are available! /dune serverjobs");}for(var entry:new ArrayList<>(active.entrySet())){Active job=entry.getValue();Template t=templates.get(job.id());if(t==null||now-job.acceptedAt()>=t.limitSeconds())fail(entry.getKey(),job,t);}save();}
    /**
     * With no template there is no fine; otherwise pay 250 gives ceil(12.5)=13. The withdrawal
     * also reaches offline players, but only online ones get the message.
     */
    private void fail(UUID player,Active job,Template t){active.remove(player);if(t==null)return;int fine=(int)Math.ceil(t.pay()*.05);economy.withdrawPlayer(Bukkit.getOfflinePlayer(player),fine);Player online=Bukkit.getPlayer(player);if(online!=null)online.sendMessage(ChatColor.RED+"Koopkring contract failed: "+t.title()+". Fine: "+fine+" Solaris (5% of pay).");}
    /**
     * An expired contract fails here too rather than waiting for the next tick. Progress is capped
     * at the requirement, so surplus spice is ignored, and completion removes the contract before
     * paying.
     */
    void harvest(Player p,int amount){Active a=active.get(p.getUniqueId());if(a==null)return;Template t=templates.get(a.id());if(t==null)return;long now=Instant.now().getEpochSecond();if(now-a.acceptedAt()>=t.limitSeconds()){fail(p.getUniqueId(),a,t);save();return;}int progress=Math.min(t.spiceRequired(),a.harvested()+amount);if(progress>=t.spiceRequired()){active.remove(p.getUniqueId());economy.depositPlayer(p,t.pay());p.sendMessage(ChatColor.GREEN+"Koopkring contract complete: "+t.title()+"! Paid "+t.pay()+" Solaris.");}else active.put(p.getUniqueId(),new Active(a.id(),a.acceptedAt(),progress));save();}
    /**
     * Views skip offers whose template no longer exists; activeView returns null when there is no
     * contract or its template is gone, and clamps remaining seconds at zero.
     */
    List<String>offerIds(){return List.copyOf(offers);}record OfferView(String id,String title,int required,int pay,long minutes,int fine){}record ActiveView(String title,int harvested,int required,int pay,long secondsLeft){}List<OfferView>offerViews(){return offers.stream().map(templates::get).filter(Objects::nonNull).map(t->new OfferView(t.id(),t.title(),t.spiceRequired(),t.pay(),t.limitSeconds()/60,(int)Math.ceil(t.pay()*.05))).toList();}ActiveView activeView(Player player){Active a=active.get(player.getUniqueId());if(a==null)return null;Template t=templates.get(a.id());return t==null?null:new ActiveView(t.title(),a.harvested(),t.spiceRequired(),t.pay(),Math.max(0,a.acceptedAt()+t.limitSeconds()-Instant.now().getEpochSecond()));}
    String describe(String id){Template t=templates.get(id);return t==null?"Unavailable":t.title()+" | "+t.spiceRequired()+" spice | "+t.pay()+" Solaris | "+(t.limitSeconds()/60)+" min | 5% failure fine";}
    /**
     * Remaining minutes are rounded down by integer division before being clamped at zero.
     */
    String activeDescription(Player p){Active a=active.get(p.getUniqueId());if(a==null)return"No active contract";Template t=templates.get(a.id());if(t==null)return"Contract no longer available";return t.title()+" | "+a.harvested()+"/"+t.spiceRequired()+" spice | "+Math.max(0,(a.acceptedAt()+t.limitSeconds()-Instant.now().getEpochSecond())/60)+" min left";}
    void list(Player p){p.sendMessage(ChatColor.GOLD+"=== Koopkring Hourly Contracts ===");for(String id:offers){Template t=templates.get(id);if(t==null)continue;p.sendMessage(ChatColor.YELLOW+id+" | "+t.title()+" | "+t.spiceRequired()+" spice | "+t.pay()+" Solaris | "+(t.limitSeconds()/60)+" min | failure fine "+(int)Math.ceil(t.pay()*.05)+" Solaris");}Active a=active.get(p.getUniqueId());if(a!=null){Template t=templates.get(a.id());if(t!=null)p.sendMessage(ChatColor.AQUA+"Active: "+t.title()+" "+a.harvested()+"/"+t.spiceRequired()+" spice, "+Math.max(0,(a.acceptedAt()+t.limitSeconds()-Instant.now().getEpochSecond())/60)+" min left");}}
    /**
     * reload drops offers that lost their template but draws no new ones. accept looks the id up
     * exactly as typed, requires it to be in the current offers and refuses players with a
     * contract already; any other input shows the list.
     */
    void command(Player p,String[] args){if(args.length<2){list(p);return;}if(args[1].equalsIgnoreCase("reload")){if(!p.hasPermission("dune.admin")){p.sendMessage("Admin only.");return;}reloadTemplates();offers.removeIf(id->!templates.containsKey(id));p.sendMessage("Server job definitions reloaded; next rotation occurs at the next hour.");return;}if(args[1].equalsIgnoreCase("accept")&&args.length>=3){if(active.containsKey(p.getUniqueId())){p.sendMessage("Finish your existing Koopkring contract first.");return;}Template t=templates.get(args[2]);if(t==null||!offers.contains(t.id())){p.sendMessage("Job not available in the current rotation.");return;}active.put(p.getUniqueId(),new Active(t.id(),Instant.now().getEpochSecond(),0));save();p.sendMessage(ChatColor.GREEN+"Accepted "+t.title()+". Complete within "+t.limitSeconds()/60+" minutes or pay a 5% fine.");return;}list(p);}
    /**
     * Rebuilds the whole state file from memory each time; a failed write is only logged.
     */
    void save(){YamlConfiguration y=new YamlConfiguration();y.set("rotation-start",rotationStart);y.set("offers",offers);for(var e:active.entrySet()){String path="active."+e.getKey()+".";y.set(path+"id",e.getValue().id());y.set(path+"accepted-at",e.getValue().acceptedAt());y.set(path+"harvested",e.getValue().harvested());}try{y.save(stateFile);}catch(IOException ex){plugin.getLogger().warning("Cannot save Koopkring jobs: "+ex.getMessage());}}
}
