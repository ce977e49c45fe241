package com.valvivia.could.service;

/**
 * MusicService's binder; status is -1 for idle, 0 for playing and 1 for paused.
 */
interface IPlayback {
	void start(int id, boolean loop);

	void pause();

	void restart();

	void stop();

	int getStatus();

	int getSongid();
}
