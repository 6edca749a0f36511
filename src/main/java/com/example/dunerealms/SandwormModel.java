/*
 * Builds a sandworm out of block display entities, a head assembly plus a tapering chain of body
 * segments, and animates it once per tick call. The constructor spawns every part hidden below the
 * start and seeds a trail of ground positions. tick moves the head to the followed location,
 * records its positions at the front of that trail and places each body segment a fixed distance
 * back along it. The worm rises over its first ticks, sinks after sink() or a null location, then
 * removes its parts, and tick returns false once it is gone.
 */
package com.example.dunerealms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

final class SandwormModel {
    private static final int SEGMENTS = 16, RISE_TICKS = 25, SINK_TICKS = 30;
    // DEPTH: how far below the surface the worm is hidden while rising or sinking
    private static final double GAP = 4.5, HEAD_LIFT = 6.0, HEAD = 10.2, DEPTH = 24.0;
    private final World world; private final NamespacedKey partKey;
    private final List<BlockDisplay> head = new ArrayList<>(), body = new ArrayList<>();
    /**
     * path holds recorded positions newest first; sinking stays -1 until sink() starts its
     * countdown; flash counts the remaining glow ticks.
     */
    private final Deque<Location> path = new ArrayDeque<>(); private Location last; private float yaw; private int age, sinking = -1, flash;
    /**
     * The head faces back toward awayFrom while the seeded trail runs away from it in half-block
     * steps out to HEAD+SEGMENTS*GAP+6 = 88.2 blocks, so every segment has a place from the first
     * tick. Trail points in unloaded chunks take the start height. Body scale shrinks linearly
     * from 9.0 for the first segment to 2.7 for the sixteenth. If any spawn throws, parts already
     * spawned are removed before the exception propagates.
     */
    SandwormModel(Location start, Location awayFrom, NamespacedKey partKey){world=start.getWorld();this.partKey=partKey;last=start.clone();double dx=start.getX()-awayFrom.getX(),dz=start.getZ()-awayFrom.getZ(),len=Math.hypot(dx,dz);if(len<.01){dx=1;dz=0;len=1;}dx/=len;dz/=len;yaw=yawOf(-dx,-dz);for(double d=0;d<=HEAD+SEGMENTS*GAP+6;d+=.5){int x=(int)Math.floor(start.getX()+dx*d),z=(int)Math.floor(start.getZ()+dz*d);path.addLast(new Location(world,start.getX()+dx*d,world.isChunkLoaded(x>>4,z>>4)?world.getHighestBlockYAt(x,z)+1:start.getY(),start.getZ()+dz*d));}Location hidden=start.clone().subtract(0,DEPTH,0);try{float h=(float)HEAD/2;head.add(part(hidden,Material.TERRACOTTA,new Vector3f(-h,-h,-h),new Vector3f((float)HEAD,(float)HEAD,(float)HEAD)));head.add(part(hidden,Material.BLACK_CONCRETE,new Vector3f(-4.05f,-4.05f,h),new Vector3f(8.1f,8.1f,.36f)));head.add(part(hidden,Material.SHROOMLIGHT,new Vector3f(-1.35f,-1.35f,h+.39f),new Vector3f(2.7f,2.7f,.24f)));for(int k=0;k<10;k++){double a=k*Math.PI*2/10;head.add(part(hidden,Material.BONE_BLOCK,new Vector3f((float)Math.cos(a)*3-.39f,(float)Math.sin(a)*3-.39f,h+.15f),new Vector3f(.78f,.78f,1.65f)));}for(int i=0;i<SEGMENTS;i++){float s=(float)(9.0-6.3*i/(SEGMENTS-1));body.add(part(hidden,i%2==0?Material.TERRACOTTA:Material.BROWN_TERRACOTTA,new Vector3f(-s/2,-s*.45f,-s/2),new Vector3f(s,s,s)));}}catch(RuntimeException ex){removeNow();throw ex;}}
    /**
     * Each part is non-persistent, tagged with partKey, and interpolates teleports over 3 ticks; a
     * null spawn result aborts construction.
     */
    private BlockDisplay part(Location at, Material material, Vector3f translation, Vector3f scale){BlockDisplay display=world.spawn(at,BlockDisplay.class,d->{d.setBlock(material.createBlockData());d.setTransformation(new Transformation(translation,new Quaternionf(),scale,new Quaternionf()));d.setPersistent(false);d.setTeleportDuration(3);d.setViewRange(2f);if(material==Material.SHROOMLIGHT)d.setBrightness(new Display.Brightness(15,15));d.getPersistentDataContainer().set(partKey,PersistentDataType.BYTE,(byte)1);});if(display==null)throw new IllegalStateException("block display could not be spawned");return display;}
    /**
     * sink() starts the countdown only once, so repeated calls do not restart it.
     */
    void flash(){flash=6;} void sink(){if(sinking<0)sinking=0;} void removeNow(){head.forEach(Entity::remove);body.forEach(Entity::remove);head.clear(); body.clear();}

    boolean tick(Location brain){
        // A trail point is added only when the followed location moves more than 0.2 blocks from
        // the newest one, and yaw turns only for horizontal moves over 0.02 blocks, so standing
        // still adds no points.
        age++; if(brain==null)sink(); else if(sinking<0){ Location newest=path.peekFirst(); if(newest==null||newest.distanceSquared(brain)>.04){if(newest!=null){double mx=brain.getX()-newest.getX(),mz=brain.getZ()-newest.getZ();if(mx*mx+mz*mz>.0004)yaw=yawOf(mx,mz);}path.addFirst(brain.clone());trim();} last=brain.clone(); }
        // After 30 sinking ticks the parts are removed, and false tells the caller to drop this
        // model.
        if(sinking>=0&&++sinking>SINK_TICKS){removeNow();return false;}
        // Depth below normal height, e.g. rising at age 10 gives 24*(1-10/25)=14.4, and sinking
        // tick 15 gives 24*15/30=12.
        double sink=sinking>=0?DEPTH*sinking/SINK_TICKS:Math.max(0,DEPTH*(1-age/(double)RISE_TICKS));
        // Glow is written only when it changes.
        Location headAt=last.clone().add(0,HEAD_LIFT-sink,0);headAt.setYaw(yaw);headAt.setPitch(-20);boolean glow=flash>0;if(flash>0)flash--;for(BlockDisplay d:head){d.teleport(headAt);if(d.isGlowing()!=glow){d.setGlowing(glow);d.setGlowColorOverride(glow?Color.RED:null);}}
        // body segments follow the recorded path at fixed distances behind the head
        Iterator<Location>it=path.iterator(); Location prev=it.hasNext()?it.next():last, ahead=last; double walked=0;
        // Segment n sits 5.7+4.5n blocks of horizontal trail behind the newest point, so the last
        // one is at 73.2; if the trail is shorter, the remaining segments share its final point.
        // Each segment yaws toward the one ahead of it.
        for(int seg=0;seg<body.size();seg++){double want=HEAD/2+.6+seg*GAP;while(walked<want&&it.hasNext()){Location next=it.next();walked+=Math.hypot(next.getX()-prev.getX(),next.getZ()-prev.getZ());prev=next;}Location at=prev.clone().subtract(0,sink,0);at.setYaw(yawOf(ahead.getX()-prev.getX(),ahead.getZ()-prev.getZ()));at.setPitch(0);body.get(seg).teleport(at);ahead=prev;}
        // Small sand puffs every 4 ticks once nearly risen; a larger spray every 3 ticks while
        // sinking.
        if(age%4==0&&sinking<0&&sink<1)world.spawnParticle(Particle.BLOCK,last,25,4.8,.2,4.8,Material.SAND.createBlockData());if(sinking>=0&&sinking%3==0)world.spawnParticle(Particle.BLOCK,last,60,6.6,.5,6.6,Material.SAND.createBlockData());
        return true;
    }

    /**
     * Keeps trail points up to the first one past 88.2 blocks of horizontal distance, at most
     * 2048, plus two spare points; older points are dropped from the tail.
     */
    private void trim(){double need=HEAD+SEGMENTS*GAP+6,total=0;Location prev=null;int keep=0;for(Location l:path){if(prev!=null)total+=Math.hypot(l.getX()-prev.getX(),l.getZ()-prev.getZ());prev=l;keep++;if(total>need)break;}keep=Math.min(keep,2048);while(path.size()>keep+2)path.removeLast();}
    /**
     * Minecraft yaw convention: moving toward +Z gives 0, moving toward +X gives -90.
     */
    private static float yawOf(double dx,double dz){return (float)Math.toDegrees(Math.atan2(-dx,dz));}
}
