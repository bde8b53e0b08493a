/*
 * Toggles a server-wide chat mute: the /mute command flips a shared in-memory flag, and both
 * listeners read it to cancel chat and, when the config enables it, commands from players without
 * Mute.Write. The flag starts false for each plugin instance and is never saved.
 */
package me.Mario_52;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class plugin extends JavaPlugin implements Listener {

	boolean mute = false;
	Logger log = Bukkit.getLogger();
	
	public void onEnable() {
		// Registering this instance lets the listeners see the flag that onCommand toggles.
		getServer().getPluginManager().registerEvents(this, this);
		log.info("[Mute] Mute v.1.0 loaded");
		log.info("[Mute] Use /mute! It is only an Ingame-Command!");
		loadConfig();
	}
	
	public void onDisable() {
		log.info("[Mute] Mute v.1.0 disabled");
	}
	
	
	@EventHandler
	public void onChat(PlayerChatEvent e){
		Player p = e.getPlayer();
		if(mute == true){
			if(!p.hasPermission("Mute.Write")){
				String write = getConfig().getString("mute.write-message");
				// Turns & colour codes from the config into the § form the client renders.
				write = write.replace("&", "§");
				p.sendMessage(write);
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void onPlayerCommand(PlayerCommandPreprocessEvent e){
		Player p = e.getPlayer();
		// Commands are blocked only when this key's text is exactly "true".
		if("true".equals(getConfig().getString("command-mute.enabled"))){
			if(mute == true){
				if(!p.hasPermission("Mute.Write")){
					String command = getConfig().getString("mute.command-use-message");
					command = command.replace("&", "§");
					p.sendMessage(command);
					e.setCancelled(true);
				}
			}
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String CommandLab, String[] args){
		if(cmd.getName().equalsIgnoreCase("mute")){
			// Senders without Mute.mute get no reply, yet true is still returned.
			if(sender.hasPermission("Mute.mute")){
				if(mute == true){
					sender.sendMessage("§4Chat enabled!");
					mute = false;
				}else{
					mute = true;
					sender.sendMessage("§4Chat disabled!");
				}
			}
		}
		// Returning true stops the server from printing the command's usage text.
		return true;
	}
	
	public void loadConfig(){
		FileConfiguration cfg = this.getConfig();
		// Copies default values into the loaded config so saveConfig writes any missing keys to
		// the file.
		cfg.options().copyDefaults(true);
		saveConfig();
	}
	
}
