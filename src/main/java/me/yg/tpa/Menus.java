/*
 * Builds chest-inventory screens: a paged list of visible online players to send teleport requests
 * to, an accept or deny screen for one request, and an admin area that edits settings, messages,
 * sounds, disabled worlds and the prefix in the plugin config. Each screen is a Menu that is its
 * own inventory's holder and maps slots to click actions, so a clicked inventory leads back to its
 * actions. Opening records the player in viewers for closeAll. Text edits go through ask, which
 * stores a per-player chat callback in inputs. After each change, a fresh menu is built and opened
 * rather than updating the old one.
 */
package me.yg.tpa;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

final class Menus {
    /**
     * The inventory is assigned by create after construction, because createInventory needs the
     * holder first.
     */
    static final class Menu implements InventoryHolder {
        Inventory inventory;
        final Map<Integer, Consumer<ClickType>> actions = new HashMap<>();
        public Inventory getInventory() { return inventory; }
        /**
         * Only non-null actions are stored, so display-only items such as heads and help books
         * have no handler.
         */
        void set(int slot, ItemStack item, Consumer<ClickType> action) { inventory.setItem(slot, item); if (action != null) actions.put(slot, action); }
    }

    /** Boolean keys under settings.* edited by the settings GUI. */
    private static final String[] TOGGLES = {"tpahere-enabled","multiple-requests","warmup-enabled","cancel-on-move", "cancel-on-damage","combat-block-enabled","tpo-enabled","sounds-enabled","placeholderapi","debug"};
    /**
     * Integer settings shown in seconds and changed by clicks, clamped in settings.
     */
    private static final String[] NUMBERS = {"tpa-cooldown","tpahere-cooldown","request-timeout","tpahere-timeout","warmup-seconds","combat-seconds"};
    /**
     * Sound names, used both as the sounds.* key suffix and as the name passed to plugin.sound for
     * previews.
     */
    private static final String[] SOUNDS = {"sent","received","accept","deny","expired","toggle"};
    /** Keys under messages.* editable from the messages GUI. */
    static final String[] MESSAGES = {"sent","sent-here","received","received-here","click-button", "click-hover","command-hint","accepted","accepted-notify","denied", "denied-notify","cancelled","cancelled-notify","expired-sender","expired-receiver", "no-request","no-outgoing","already-pending","cooldown","not-online", "self","not-accepting","world-disabled","in-combat","in-combat-accept", "warmup","warmup-moved","warmup-damaged","teleported","teleport-failed", "player-left","toggle-on","toggle-off","blocked","unblocked", "no-permission","players-only","tpahere-disabled","reloaded","tphere", "tpo-disabled","tpo-no-data","tpo-success"};

    private final YGTPA plugin;
    /**
     * Players a menu was opened for; closeAll is what clears it.
     */
    final Set<UUID> viewers = new HashSet<>();
    /**
     * One pending chat callback per player; a later ask replaces the earlier one.
     */
    final Map<UUID, Consumer<String>> inputs = new ConcurrentHashMap<>();

    Menus(YGTPA plugin) { this.plugin = plugin; }

    private Menu create(int size, String title) { Menu m = new Menu(); m.inventory = Bukkit.createInventory(m, size, YGTPA.color(title)); return m; }
    private void open(Player p, Menu m) { p.openInventory(m.inventory); viewers.add(p.getUniqueId()); }
    /**
     * Iterates over a copy so the set can change while inventories close; offline players are
     * skipped.
     */
    void closeAll() { for (UUID id : new ArrayList<>(viewers)) { Player p = Bukkit.getPlayer(id); if (p != null) p.closeInventory(); } viewers.clear(); }

    private static ItemStack item(Material m, String name, String... lore) { ItemStack is = new ItemStack(m); ItemMeta meta = is.getItemMeta(); describe(meta,name,lore); is.setItemMeta(meta); return is; }
    private static ItemStack head(Player p, String name, String... lore) { ItemStack is = new ItemStack(Material.PLAYER_HEAD); SkullMeta meta = (SkullMeta) is.getItemMeta(); meta.setOwningPlayer(p); describe(meta,name,lore); is.setItemMeta(meta); return is; }
    /**
     * Each lore line is colored separately; empty strings become blank lore lines.
     */
    private static void describe(ItemMeta meta,String name,String[] lore){ meta.setDisplayName(YGTPA.color(name)); List<String> l = new ArrayList<>(); for(String s:lore)l.add(YGTPA.color(s)); meta.setLore(l); }

    void players(Player player, int page) {
        List<Player> list = new ArrayList<>();
        // Excludes the viewer and anyone the viewer cannot see, then sorts by name ignoring case.
        for (Player other : Bukkit.getOnlinePlayers()) if (!other.getUniqueId().equals(player.getUniqueId()) && player.canSee(other)) list.add(other);
        list.sort((a,b)->a.getName().compareToIgnoreCase(b.getName()));
        // Slots 0-44 hold heads and the bottom row holds controls. With 46 players, total is
        // (46+44)/45 = 2; a requested page of 5 is clamped to 1, which shows only index 45. With
        // none, total is 1.
        int total = Math.max(1, (list.size()+44)/45); int current = Math.max(0, Math.min(page, total-1));
        Menu m = create(54, "&8Teleport Requests ("+(current+1)+"/"+total+")");
        // The target is looked up again by UUID at click time, so someone who has left is passed
        // to send as null. Right-click selects the here variant.
        for (int i=0;i<45&&current*45+i<list.size();i++) { Player target=list.get(current*45+i); m.set(i, head(target,"&b"+target.getName(),plugin.accepting(target.getUniqueId())?"&aAccepting requests":"&cRequests disabled","","&eLeft-click: &fTPA (go to them)",plugin.on("tpahere-enabled")?"&eRight-click: &fTPA Here (bring them)":""), t->{player.closeInventory(); plugin.send(player,Bukkit.getPlayer(target.getUniqueId()),t.isRightClick());}); }
        if(list.isEmpty()) m.set(22,item(Material.BARRIER,"&cNo other players online"),null);
        if(current>0) m.set(45,item(Material.ARROW,"&ePrevious Page"),t->players(player,current-1));
        boolean accepting=plugin.accepting(player.getUniqueId());
        // Toggle and refresh rebuild the same page so the labels match the new state.
        m.set(47,item(accepting?Material.LIME_DYE:Material.GRAY_DYE,accepting?"&aIncoming Requests: ON":"&cIncoming Requests: OFF","&7Click to toggle"),t->{plugin.toggle(player);players(player,current);}); m.set(48,item(Material.REDSTONE,"&cCancel My Request","&7Cancels your latest request"),t->{player.closeInventory();plugin.cancel(player,null);}); m.set(49,item(Material.BARRIER,"&cClose"),t->player.closeInventory()); m.set(50,item(Material.CLOCK,"&eRefresh"),t->players(player,current)); m.set(51,item(Material.BOOK,"&bHelp","&7/tpa <player>","&7/tpahere <player>","&7/tpablock <player>"),null); if(current<total-1)m.set(53,item(Material.ARROW,"&eNext Page"),t->players(player,current+1));
        open(player,m);
    }

    void request(Player player, YGTPA.Request r) {
        Player from = Bukkit.getPlayer(r.from); if(from==null){plugin.msg(player,"not-online");return;}
        // Remaining time is taken once when the menu opens and is floored; for example, 9500 ms
        // left shows 9s, and an already-past expiry shows 0.
        Menu m=create(27,"&8Teleport Request"); long seconds=Math.max(0,(r.expires-System.currentTimeMillis())/1000);
        m.set(13,head(from,"&b&l"+from.getName(),r.here?"&7Wants &fyou&7 to teleport to them":"&7Wants to teleport to &fyou","&7Expires in &e"+seconds+"s"),null);
        m.set(11,item(Material.LIME_WOOL,"&a&lACCEPT","&7Click to accept"),t->{ player.closeInventory(); plugin.accept(player,r);}); m.set(15,item(Material.RED_WOOL,"&c&lDENY","&7Click to deny"),t->{player.closeInventory();plugin.deny(player,r);}); open(player,m);
    }

    /**
     * Rechecked on every admin click, so a player who loses the permission while a menu is open is
     * closed out.
     */
    private boolean allowed(Player player){ if (player.hasPermission("ygtpa.admin")) return true; player.closeInventory(); plugin.msg(player,"no-permission"); return false; }
    /**
     * Every change is written to disk at once.
     */
    private void change(String path,Object v){plugin.getConfig().set(path,v);plugin.saveConfig();}
    /**
     * The permission is checked again when the chat text arrives. Any casing of cancel aborts. A
     * saved prefix gets a trailing space. In both cases back reopens the menu the edit came from.
     */
    private void ask(Player player,String key,Runnable back){ player.closeInventory(); player.sendMessage(YGTPA.color("&eType the new value in chat for &f"+key+"&e. Type &ccancel &eto abort.")); player.sendMessage(YGTPA.color("&7Current: &r")+plugin.getConfig().getString(key)); inputs.put(player.getUniqueId(), input -> { if(!allowed(player)) return; if(!input.equalsIgnoreCase("cancel")){ change(key,key.equals("prefix")?input+" ":input); player.sendMessage(YGTPA.color("&aSaved.")); } back.run(); }); }

    /**
     * Reset runs only on a shift-click: it deletes config.yml, writes the default, then reloads
     * it.
     */
    void admin(Player player){ if(!allowed(player)) return; Menu m=create(27,"&8YG-TPA Admin"); m.set(10,item(Material.COMPARATOR,"&bSettings","&7Cooldowns, warmup, features"),t->settings(player)); m.set(11,item(Material.WRITABLE_BOOK,"&bMessages","&7Edit chat messages"),t->messages(player)); m.set(12,item(Material.NOTE_BLOCK,"&bSounds"),t->sounds(player)); m.set(13,item(Material.GRASS_BLOCK,"&bDisabled Worlds"),t->worlds(player)); m.set(14,item(Material.NAME_TAG,"&bPrefix","&7Edit the chat prefix"),t->ask(player,"prefix",()->admin(player))); m.set(15,item(Material.CLOCK,"&aReload Config"),t->{ if(!allowed(player)) return; plugin.reloadConfig(); plugin.msg(player,"reloaded"); }); m.set(16,item(Material.TNT,"&cReset to Default","&7Shift-click to confirm"),t->{ if(t.isShiftClick()&&allowed(player)){ new File(plugin.getDataFolder(),"config.yml").delete(); plugin.saveDefaultConfig(); plugin.reloadConfig(); player.sendMessage(YGTPA.color("&aConfig reset to default.")); } }); m.set(22,item(Material.BARRIER,"&cClose"),t->player.closeInventory()); open(player,m); }
    private void back(Menu m,int slot,Player p){ m.set(slot,item(Material.ARROW,"&eBack"),t->admin(p)); }

    /**
     * Toggles fill slots 0-9. Each action stores the inverse of the value captured when the menu
     * was built.
     */
    private void settings(Player player){ if(!allowed(player)) return; Menu m=create(36,"&8Settings"); int s=0; for(String key:TOGGLES){ boolean on=plugin.on(key); m.set(s++,item(on?Material.LIME_DYE:Material.GRAY_DYE,"&f"+key,on?"&aON":"&cOFF","&7Click to toggle"),t->{if(allowed(player)){change("settings."+key,!on);settings(player);}}); }
        // A shift-right click on 30 gives 30 - 10 = 20. Timeout keys have a floor of 5, the rest
        // 0, and all are capped at 3600; shift-right on a warmup of 3 gives 0.
        int n=18; for(String key:NUMBERS){ m.set(n++,item(Material.PAPER,"&f"+key,"&e"+plugin.num(key)+" seconds","&7Left: +1  Right: -1","&7Shift: +10 / -10"),t->{if(!allowed(player))return;int d=(t.isShiftClick()?10:1)*(t.isRightClick()?-1:1);int min=key.endsWith("timeout")?5:0;change("settings."+key,Math.max(min,Math.min(3600,plugin.num(key)+d)));settings(player);}); }
        m.set(24,item(Material.NAME_TAG,"&fplayer-format","&7Name format, uses %player%"),t->ask(player,"settings.player-format",()->settings(player))); back(m,31,player); open(player,m); }

    /**
     * The 43 keys fill slots 0-42, leaving the back button at 49. A missing value shows as "null",
     * and values over 45 characters are cut with an ellipsis.
     */
    private void messages(Player player){ if(!allowed(player)) return; Menu m=create(54,"&8Messages"); for(int i=0;i<MESSAGES.length;i++){ String key="messages."+MESSAGES[i]; String value=String.valueOf(plugin.getConfig().getString(key)); if(value.length()>45) value=value.substring(0,45)+"..."; m.set(i,item(Material.PAPER,"&b"+MESSAGES[i],value,"","&7Click to edit"),t->ask(player,key,()->messages(player))); } back(m,49,player); open(player,m); }
    /**
     * Sounds use slots 10-15. Shift is tested first, so a shift-right click disables the sound by
     * setting "none" instead of previewing.
     */
    private void sounds(Player player){ if(!allowed(player)) return; Menu m=create(27,"&8Sounds"); for(int i=0;i<SOUNDS.length;i++){ String sound=SOUNDS[i], key="sounds."+sound; m.set(10+i,item(Material.NOTE_BLOCK,"&b"+sound,"&f"+plugin.getConfig().getString(key),"","&7Left: edit","&7Right: preview","&7Shift: disable"),t->{ if(!allowed(player))return; if(t.isShiftClick()){change(key,"none");sounds(player);} else if(t.isRightClick())plugin.sound(player,sound); else ask(player,key,()->sounds(player)); }); } back(m,22,player); open(player,m); }
    /**
     * At most 45 worlds are listed. At click time the list is read again; a name that is present
     * is removed, otherwise it is added.
     */
    private void worlds(Player player){ if(!allowed(player)) return; Menu m=create(54,"&8Disabled Worlds"); int i=0; for(World w:Bukkit.getWorlds()){ if(i>=45)break; String name=w.getName(); boolean disabled=plugin.getConfig().getStringList("disabled-worlds").contains(name); m.set(i++,item(disabled?Material.RED_WOOL:Material.LIME_WOOL,"&f"+name,disabled?"&cTPA disabled":"&aTPA enabled","&7Click to toggle"),t->{ if(!allowed(player))return; List<String> list=new ArrayList<>(plugin.getConfig().getStringList("disabled-worlds")); if(!list.remove(name)) list.add(name); change("disabled-worlds",list); worlds(player); }); } back(m,49,player); open(player,m); }
}
