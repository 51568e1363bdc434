package com.dallazo.player;

public class PlayerFactory {
	// Only book-like play types have a player; other types get null
	public static Player getPlayer(PlayerManager.PlayType type) {
		Player player = null;
		if (type == PlayerManager.PlayType.BOOK
				|| type == PlayerManager.PlayType.DOWNLOAD_BOOK
				|| type == PlayerManager.PlayType.LOCAL_MUSIC_FILE) {
			// Each call creates a new MediaPlayer, so release the old player before replacing it.
			player = new BookPlayer();
		}
		return player;
	}

}
