/*
 * Runs one media Player for each sound entry in the shared sound table. It creates, starts,
 * pauses, releases and sets the volume of those players. The table is Engine.soundData, read in
 * blocks of 11 ints per sound. The first int of each block is a state word: startPlayer sets it to
 * 0 (playing), releasePlayer to 1 and pauseAll to 3, and pauseAll and resumeAll use it to pick
 * which sounds to act on. Instances create and release players and receive end-of-media events,
 * while the static methods start players and adjust volume. A SoundManager must be constructed
 * before any static method runs, because both static arrays are null until then.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Класс SoundManager. Управляет плеерами звуков.
 */
public final class SoundManager implements PlayerListener {
    // массив с данными для звуков (по 11 значений на звук)
    private static int[] channels = null;
    
    // массив с плеерами
    private static Player[] players = null;
    
    
    /**
     * Конструктор.
     */
    public SoundManager() {
        // Keeps a reference to Engine.soundData, not a copy, so state words written here are seen
        // by Engine and the other way round; there is one player slot per 11-int block, e.g. a
        // 44-int table gives 4 slots.
        channels = Engine.soundData;
        
        // создание массива с плеерами
        players = new Player[channels.length / 11];
    }
    
    
    /**
     * Создание плеера.
     */
    public final void createPlayer(int id) {
        try {
            // Block layout used throughout this class: offset 0 is the state word, 1 the type
            // flags (-1 means no sound), 2 the format code, 7 a save-byte index for volume or -1,
            // and 9 the enable switch read by refreshPlayers.
            int start = id * 11;
            int type = channels[1 + start];
            Player player = players[id];
            
            // если тип звука не задан, плеер не будет создан
            if ((player == null) && (type != -1)) {
                // Reached only when no player exists yet, so calling createPlayer twice for one id
                // builds just one player.
                String mime = null;
                int format = channels[2 + start];
                
                // определение MIME типа для звука
                switch (format) {
                    // A format code not listed here leaves mime null, and that null is passed on
                    // to Manager.createPlayer.
                    case 7:
                        mime = "audio/mpeg";
                        break;
                                                
                    case 6:
                        mime = "audio/x-wav";
                        break;
                                                
                    case 1:
                        mime = "audio/midi";
                        break;
                                                
                    case 2:
                        mime = "audio/amr";
                        break;
                                                
                    case 4:
                        mime = "audio/mmf";
                        break;
                } // switch
                
                // создание плеера
                players[id] = (player = Manager.createPlayer(Engine.soundStream(id), mime));
  
                // Realize and prefetch are each tried on their own and their failures ignored, so
                // the listener is still attached even when the player could not be fully prepared.
                if (player != null) {
                    // переведение плеера в состояние realize
                    try { 
                        player.realize(); 
                    } catch (Throwable th) {}                    
                    
                    // переведение плеера в состояние prefetch
                    try {
                        player.prefetch(); 
                    } catch (Throwable th) {}
                    
                    // добавление слушателя плеера
                    player.addPlayerListener(this);                    
                } // if
            } // if
        } catch (Throwable th) {
            // Failures are only printed; if Manager.createPlayer throws, players[id] stays null
            // and a later call tries again.
            th.printStackTrace();
        }
    } // createPlayer
    
    
    /**
     * Запуск плеера.
     */
    public static void startPlayer(int id) {
        try {
            // A missing player ends the call without playing anything.
            Player player = players[id];
            int state = (player == null) ? Player.CLOSED : player.getState();
            
            // если плеер не создан
            if (player == null) {
                return;
            }
            
            // если плеер не находится в состоянии prefetch или closed
            if ((state != Player.PREFETCHED) && (state != Player.CLOSED)) {
                // Any open state other than PREFETCHED is moved to PREFETCHED before start; a
                // closed player skips this step.
                player.prefetch();
            } // if
            
            // установка уровня воспроизведения звука
            int volumeIndex = 7 + (id * 11);
            int volume = -1;
            // A value of -1 at offset 7 leaves the player's current level untouched.
            if (channels[volumeIndex] != -1) {
                // при флагах 0x30 берётся наибольшая из громкостей 4 и 5
                if ((channels[1 + (id * 11)] & 0x30) == 0x30) {
                    // When both 0x10 and 0x20 are set, the louder of save bytes 4 and 5 is used,
                    // e.g. 60 and 80 give a level of 80.
                    int music = HG.getSetting(4);
                    int sounds = HG.getSetting(5);
                    volume = (music > sounds) ? music : sounds;
                } // if
                // иначе громкость берётся по индексу из данных звука
                else {
                    volume = HG.getSetting(channels[volumeIndex]);
                } // else
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
            } // if            
            
            player.start();
            // Marking the block 0 only after start succeeds is what lets pauseAll, handleSound and
            // updateMusic treat this sound as playing.
            channels[id * 11] = 0;
        } catch (Throwable th) {
            th.printStackTrace();
        }
    } // startPlayer
    
    
    /**
     * Освобождение плеера.
     */
    public final void releasePlayer(int id) {
        try {
            int start = id * 11;
            int flags = 1 + start;
            Player player = players[id];
            // The state word is set to 1 before any check, so the sound counts as not playing even
            // when it has no player or the player is already closed.
            channels[start] = 1;
            
            // если плеер не был создан или находится в состоянии closed
            if ((player == null) || (player.getState() == Player.CLOSED)) {
                return;
            }
            
            // если плеер был запущен
            if (player.getState() == Player.STARTED) {
                // With flag 0x2 set, this stop is all that happens: the prefetched player stays in
                // players[id] and startPlayer can reuse it.
                player.stop();
            } // if            
            
            // плеер освобождается, если у звука не установлен флаг 0x2
            if ((channels[flags] & 0x2) == 0) {
                // The listener is removed first, so no later event from this player reaches
                // playerUpdate once the slot is cleared.
                try {
                    // удаление слушателя
                    player.removePlayerListener(this);
                    
                    // переведение плеера в состояние realize
                    if (player.getState() == Player.PREFETCHED) {
                        // Deallocate drops a prefetched player back to REALIZED, so the check
                        // below closes it as well; the slot is then cleared so createPlayer builds
                        // a fresh player.
                        player.deallocate();
                    } // if
                    
                    // закрытие плеера
                    if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                        player.close();
                    } // if
                    
                    // удаление ссылки на плеер
                    players[id] = null;
                } catch (Throwable th) {}
            } // if
        } catch (Throwable th) {}
    } // releasePlayer
    
    
    /**
     * Приостановка всех проигрываемых звуков.
     */    
    public static void pauseAll() {
        // Only blocks in state 0 are paused, and they are marked 3 so that resumeAll restarts
        // exactly these; stopped sounds keep state 1.
        for (int id = 0; id < Engine.soundCount; id++) {
            if (channels[id * 11] == 0) {
                Engine.pauseSound(id);
                channels[id * 11] = 3;
            } // if
        } // for
    } // pauseAll
    
    
    /**
     * Возобновление всех приостановленных звуков.
     */
    public static void resumeAll() {
        for (int id = 0; id < Engine.soundCount; id++) {
            // A paused sound is restarted through Engine.playSound, the same path a new play
            // request takes.
            if (channels[id * 11] == 3) {
                Engine.playSound(id);
            } // if
        } // for
    } // resumeAll
    
    
    /**
     * Вызывается для реализации PlayerListener.
     */    
    public final void playerUpdate(Player player, String event, Object eventData) {
        try {            
            // по плееру находим индекс звука
            int id = -1;
            // The sound is found by comparing references against the slot array; an event from a
            // player that is no longer stored leaves id at -1 and is dropped.
            for (int c = 0; c < Engine.soundCount; c++) {
                if (players[c] == player) {
                    id = c;
                    break;
                }
            } // for
            
            // обрабатывается только событие endOfMedia,
            // когда воспроизведение аудиофайла завершено
            if ((id != -1) && (event.equals("endOfMedia"))) {
                // Only the endOfMedia event is passed on; started, stopped, error and all other
                // events are ignored.
                Engine.onSoundEnded(id);
            } // if
        } catch (Throwable th) {}            
    } // playerUpdate
    
    
    /**
     * Проигрывание звука.
     */
    public static void handleSound(int soundType, int soundIndex) {
        // поиск проигрываемого канала с флагом 0x10
        int id = -1;
        // Type 4 is treated as music: while a channel with flag 0x10 is marked playing, the
        // request only re-applies that channel's volume from its save byte, and soundIndex is not
        // played.
        if (soundType == 4) {   
            int i = 0;
            // The first playing 0x10 channel in slot order is the one used.
            while (i < players.length) {
                if ((channels[i * 11] == 0) && (((channels[1 + (i * 11)]) & 0x10) != 0)) {
                    id = i;
                    break;
                } // if
                
                i++;
            } // while
            
            // если канал найден
            if (id != -1) {
                // изменение громкости проигрывания
                if (channels[7 + (id * 11)] != -1) {
                    ((VolumeControl) players[id].getControl("VolumeControl")).setLevel(HG.getSetting(channels[7 + (id * 11)]));
                } // if
            } // if
            // если канал не найден
            else {
                Engine.playSound(soundIndex);
            } // else
        } // if
        // в противном случае воспроизводится звук
        else {
            Engine.playSound(soundIndex);
        } // else          
    } // handleSound
    
    
    /**
     * Обновление плееров.
     */
    public final void refreshPlayers() {
        for (int id = 0; id < players.length; id++) {            
            // если проигрывание звука запрещено
            if (channels[9 + (id * 11)] == 0) {                
                // A value of 0 at offset 9 closes and forgets the player and marks the sound
                // stopped, 1 builds it if absent, and any other value leaves the slot alone.
                if (players[id] != null) {
                    players[id].close();
                } // if
                players[id] = null;
                channels[id * 11] = 1;
            } // if
            // если проигрывание звука разрешено
            else if ((channels[9 + (id * 11)] == 1) && (players[id] == null)) {
                createPlayer(id);
            } // else if
        } // for
    } // refreshPlayers
    
    
    /**
     * Обновление музыки.
     */
    public static void updateMusic() {
        // если громкость музыки в настройках больше нуля
        if (HG.getSetting(4) > 0) {
            // поиск проигрываемого канала с флагом 0x10
            int id = -1;
            // Before music is requested, the volume of any 0x10 channel still marked playing is
            // refreshed from its save byte.
            for (int c = 0; c < players.length; c++) {
                if ((channels[c * 11] == 0) && (((channels[1 + (c * 11)]) & 0x10) != 0)) {
                    id = c;
                    break;
                } // if
            } // for
            
            // если канал найден
            if (id != -1) {
                // изменение громкости проигрывания
                if (channels[7 + (id * 11)] != -1) {
                    ((VolumeControl) players[id].getControl("VolumeControl")).setLevel(HG.getSetting(channels[7 + (id * 11)]));
                } // if
            } // if
            
            // Music is requested with Engine.getSoundIndex() whether or not a playing channel was
            // found.
            Engine.playMusic(Engine.getSoundIndex());
        } // if
        // в противном случае музыка останавливается
        else {
            // A save byte 4 of zero or below means music is switched off.
            Engine.stopMusic();
        } // else        
    } // updateMusic    
} // SoundManager
