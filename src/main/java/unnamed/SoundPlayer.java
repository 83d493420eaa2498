package unnamed;

/** What Sound asks of its player, the class it creates by name (aa, on JSR-135). */
public interface SoundPlayer {
	void prefetch(int sound);

	void play(int sound);

	void stop(int sound);

	void muteAll();

	void resumeAll();

	void setVolume(int option, int value);

	void refreshPlayers();

	void applyVolume();
}
