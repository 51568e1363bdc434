package com.dallazo.player;

public class PlayerFactory {
	// Books, downloads, local files and radio http streams play on MediaPlayer; VIDEO gets null
	public static Player getPlayer(PlayerManager.PlayType type) {
		Player player = null;
		if (type == PlayerManager.PlayType.BOOK
				|| type == PlayerManager.PlayType.DOWNLOAD_BOOK
				|| type == PlayerManager.PlayType.LOCAL_MUSIC_FILE
				|| type == PlayerManager.PlayType.RADIO) {
			// Each call creates a new MediaPlayer, so release the old player before replacing it.
			player = new BookPlayer();
		}
		return player;
	}

}
