/*
 * Holds one combatant's state and applies the skill, damage and drawing rules for it. That state
 * covers side, character slot, health, four skill gauges, counters set by skills, and a Vector of
 * the short[] sprites aimed at this unit. addGauge charges the gauges, getLevel and canCast read
 * them, and performAction spends them by changing this unit, changing a target unit, or building a
 * short[64] sprite that goes to HG.addSprite and the target's list. When a sprite arrives,
 * retireIncoming reflects it or passes its weight to takeDamage, which handles defeat, score and
 * results by game mode. Sprite arrays use offset 0 for kind, 1 for flags, 15 for owner side, 16
 * for target side, 17 and 18 for size and 23 for weight.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Класс Unit.
 */
public final class Unit {
    // сторона юнита (0 - игрок)
    public byte side = 0;

    // индекс персонажа
    public int slot = 0;

    // изображение юнита
    public int image = 0;
    
    // текущее действие юнита
    public int pendingAction = 0;

    // оставшееся время текущего действия (в миллисекундах)
    public int actionTimer = 0;
    
    // доступные уровни умений, по четыре бита на умение
    public int levelBits = 0;
    
    // здоровье юнита
    public int health = 0;
    
    // максимальное здоровье юнита
    public int maxHealth = 0;
        
    // заряженность шкал умений каждого вида
    public int[] gauges = new int[4];
    
    // очки юнита
    public int score = 0;
    
    // список призванных юнитов
    public Vector incoming = new Vector();
        
    // время действия зеркального щита (в миллисекундах)
    public int shieldTimer = 0;
    
    // количество ярости
    public int rageCount = 0;
    
    // время действия концентрации (в миллисекундах)
    public int focusTimer = 0;

    // количество заморозки
    public int freezeCount = 0;
    
    // время действия усиления (в миллисекундах)
    public int boostTimer = 0;
    
    // количество усиления
    public int boostCount = 0;

    // время будильника (в миллисекундах)
    public int alarmTimer = 0;

    // время сигналки (в миллисекундах)
    public int alertTimer = 0;
    
    // критичность сигналки
    public int alertCount = 0;
    
    // визуальные эффекты на экране (пять эффектов по пять значений)
    public short[] effects = new short[25];
    
    public int thinkTimer = 1000;

    // время появления
    public int respawnTimer = 1000;

    // доля урона от каждой стороны
    public short[] ratios = new short[4];
       
    // список юнитов
    public int[] lineup = null;

    // вид юнита
    public byte kind = 0;
    
    
    /**
     * Конструктор.
     */
    public Unit(int slot) {
        // Every effect slot is marked empty by -1 at its first value, which paint checks before
        // drawing that slot.
        setSlot(slot);
        lineup = null;
        
        // очистка визуальных эффектов
        for (int c = 5; --c >= 0; ) {            
            Engine.setField(this.effects, c * 5, -1);
        } // for
    } // Unit
    
    
    /**
     * Конструктор.
     */
    public Unit(int[] lineup) {
        this(lineup[0]);
        // Set after this(...) because the delegated constructor clears lineup; lineup[0] gives the
        // slot, so the array needs at least one element.
        this.lineup = lineup;
    } // Unit
    
    
    /**
     * Установка игрового юнита.
     */
    public final void setSlot(int slot) {
        this.slot = slot;
        // Two images are reserved per slot starting at 124, e.g. slot 3 uses image 130.
        this.image = (124 + (slot << 1));
    } // setSlot

    
    /**
     * Сброс умений.
     */
    public final void reset() {
        // кулдаун умений
        this.shieldTimer = 0;
        // Only skill timers and counters are cleared; health, gauges, score and ratios keep their
        // values.
        this.rageCount = 0;
        this.focusTimer = 0;
        this.freezeCount = 0;
        this.boostTimer = 0;
        this.boostCount = 0;
        this.alarmTimer = 0;
        this.alertTimer = 0;
        this.alertCount = 0;
        
        // очистка визуальных эффектов
        for (int c = 5; --c >= 0; ) {
            Engine.setField(this.effects, c * 5, -1);
        } // for
        
        // сброс мигания для игрока
        if (!isAi()) {
            HG.resetBlink();
        } // if
        
        // удаление всех юнитов
        incoming.removeAllElements();
    } // reset
    

    /**
     * Установка текущего действия.
     */
    public final void queueAction(int pendingAction, int actionTimer) {
        this.pendingAction = pendingAction;
        this.actionTimer = actionTimer;
        
        // Action 3 is the hit reaction that takeDamage sets on the victim; for the human unit its
        // parameter is also passed to Engine.vibrate.
        if (isHuman() && (pendingAction == 3)) {
            Engine.vibrate(actionTimer);
        } // if
    } // queueAction

    
    /**
     * Определяет, является ли юнит управляемым пользователем.
     */
    public final boolean isHuman() {
        // Side 0 is the human unit and any positive side is computer-controlled, so a negative
        // side counts as neither.
        return side == 0;
    } // isHuman
    
    
    /**
     * Определяет, является ли юнит компьютерным.
     */
    public final boolean isAi() {
        return side > 0;
    } // isAi
    
    
    /**
     * Пополнение шкалы умений.
     */
    public final void addGauge(int type, int value) {
        // The mode decides where the charge goes: mode 0 turns it into score at one point per 40
        // (1700 gives 42), modes 1 and 5 drop it, mode 7 drops it for the human only, and every
        // other mode charges the gauge.
        switch (HG.getMode()) {
            case 0:
                score += value / 40;
                return;
            
            case 1:
            case 5:
                return;
            
            case 7:
                if (isHuman()) {
                    return;
                } // if
                break;
        } // switch

        // уровень умения
        int level = 3;
        
        // уровни умений
        int caps = ((levelBits >> (type << 2)) & 15);
        
        // Each skill type owns 4 bits of levelBits starting at type * 4, and bit n unlocks level n
        // + 1. The loop lowers level until its bit is set, ending at the highest unlocked level,
        // e.g. caps 0b011 gives 2, or 0 when none is unlocked.
        while (level > 0 && (caps & ((1 << level) >> 1)) == 0) {
            level--;
        } // while
        
        // предел заряда шкалы умений
        int limit = (level * 6000) / 3;
        
        // уровень шкалы
        int lastLevel = gauges[type] / 2000;
        
        // заряжание шкалы
        if ((gauges[type] += value) > limit) {
            // The charge is capped at 2000 per unlocked level, so level 2 allows at most 4000;
            // every 2000 of charge is one gauge step.
            gauges[type] = limit;
        } // if
        
        // проверяет, изменился ли уровень шкалы
        if (isHuman()) {
            // Steps are compared before and after charging, so only the human hears a step change,
            // once even when two steps are crossed; reaching any nonzero step on gauge 3 unlocks
            // achievement 11.
            int newLevel = gauges[type] / 2000;
            if (lastLevel != newLevel) {
                Engine.playSound(23);
                if ((type == 3) && (newLevel != 0)) {
                    HG.unlockAchievement(11);
                } // if
            } // if
        } // if
    } // addGauge
    

    /**
     * Получение уровня умения.
     */
    public final int getLevel(int type) {
        // Returns the highest unlocked level not above the charged step. Example: a gauge of 5000
        // is step 2; with caps 0b101, level 2 (bit 1) is locked and level 1 (bit 0) is unlocked,
        // so the result is 1. A gauge under 2000 always gives 0.
        int caps = (levelBits >> (type << 2)) & 15;
        int level = gauges[type] / 2000;
        while (--level >= 0) {
            if ((caps & (1 << level)) != 0) {
                return level + 1;
            } // if
        } // while

        return 0;
    } // getLevel


    /**
     * Проверка возможности применения умения.
     */
    public final boolean canCast(int skill) {
        int level = getLevel(skill);
        
        // A defeated unit can never cast, whatever its gauge holds.
        if (isDefeated()) {
            return false;
        } // if
        
        if (level > 0) {
            // Skill 1 at level 1 needs an incoming sprite that can still be duplicated, counted
            // the same way performAction counts it. Skills 2 and 3 need at least one other living
            // unit in HG.units. Every other skill or level only needs a nonzero level.
            switch (skill) {
                case 1:
                    switch (level) {
                        case 1:
                            sortIncoming();
                            
                            for (int u = 0; u < incoming.size(); u++) {
                                short[] sprite = (short[]) incoming.elementAt(u);
                                
                                // The allowance is 1, plus 1 for each of flags 0x100 and 0x400,
                                // minus the duplicates already mapped to this sprite in
                                // HG.spriteMap; e.g. a 0x100 sprite with one duplicate has 1 left.
                                int max = 1;
                                if ((sprite[1] & 0x100) != 0) {
                                    max++;
                                } // if
                                if ((sprite[1] & 0x400) != 0) {
                                    max++;
                                } // if

                                Enumeration mapped = HG.spriteMap.keys();
                                while (mapped.hasMoreElements()) {
                                    if (HG.spriteMap.get(mapped.nextElement()) == sprite) {
                                        max--;
                                    } // if
                                } // while

                                // доступна возможность повторного призыва
                                if (max > 0) {
                                    return true;
                                } // if
                            } // for

                            return false;
                    } // switch
                    break;
                
                case 2:
                case 3:
                    boolean hostile = false;
                    int i = HG.units.length;
                    while (--i >= 0) {
                        Unit opponent = null;

                        if (((opponent = HG.units[i]) != null) && (opponent != this) && (!opponent.isDefeated())) {
                            hostile = true;
                        } // if
                    } // while

                    return hostile;
            } // switch

            return true;
        } // if
        
        return false;
    } // canCast


    /**
     * Применение умения.
     */
    public final void performAction(int skill, int side) {
        // юнит не может применить умение на свою же сторону
        if (this.side == side) {
            return;
        } // if
        
        if (isDefeated()) {
            return;
        } // if

        // A side of -1 gives no target Unit.
        Unit unit = (side == -1) ? null : HG.units[side];

        // снимается ли стоимость умения со шкалы
        boolean payCost = true;
        
        // уровень умения
        int level = 1;
        
        // The gauge cost is deducted at the end only while payCost stays true, from
        // GameData.skillCosts[(level - 1) + skill * 3]; e.g. skill 3 at level 2 reads index 10.
        // Only skill 1 level 1 clears it, and sets it again only when a duplicate is made, so an
        // attempt that duplicates nothing costs nothing.
        if ((level = getLevel(skill)) > 0) {
            switch (skill) {
                case 0:
                    switch (level) {
                        // первый уровень
                        case 1:
                            // At skill 0 level 1 the computer gets 1700 charge on a random gauge,
                            // while the human gets a hint and an achievement instead.
                            if (isAi()) {
                                addGauge(Engine.randomUpTo(4), 1700);
                            } // if
                            else {
                                HG.randomizeHint();
                                HG.unlockAchievement(21);
                            } // else
                            break;
                        
                        // второй уровень
                        case 2:
                            // ярость получают до двух своих юнитов
                            rageCount += 2;
                            // Two rage points are first handed to this side's sprites of kinds 2
                            // to 5 that lack the reflected flag 0x800, and each such sprite gets
                            // flag 0x100. Any rage left over is spent by the next drones launched
                            // under skill 3.
                            int sprites = HG.getSpriteCount();
                            while (--sprites >= 0) {
                                short[] sprite = HG.getSprite(sprites);
                                if (sprite != null) {
                                    switch (sprite[0]) {
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                            if (sprite[15] == this.side) {
                                                if ((sprite[1] & 0x800) == 0) {
                                                    sprite[1] |= 0x100;
                                                    Engine.setField(sprite, 5, 3);
                                                    rageCount--;
                                                } // if
                                            } // if
                                            break;
                                    } // switch
                                    
                                    // Checked after each sprite, so the scan stops as soon as both
                                    // points are spent.
                                    if (rageCount == 0) {
                                        break;
                                    } // if
                                } // if
                            } // while
                            break;
                        
                        // третий уровень
                        case 3:
                            // активация концентрации
                            Engine.setField(effects, (3 * 5), 19);
                            // Focus also grants 4 freeze points; each one either tags a new drone
                            // with 0x200 or halves one incoming hit in takeDamage.
                            focusTimer = 30000;
                            freezeCount = 4;
                            break;
                    } // switch
                    
                    if (!isAi()) {
                        Engine.playSound(24);
                    } // if
                    break;


                case 1:
                    switch (level) {
                        // первый уровень: повторный призыв юнита
                        case 1:
                            sortIncoming();
                                
                            // Incoming sprites are scanned from smallest to largest, since
                            // sortIncoming orders them by offset 17, and only the first one with
                            // allowance left is duplicated.
                            payCost = false;
                            for (int u = 0; u < incoming.size(); u++) {
                                short[] called = (short[]) incoming.elementAt(u);
                                
                                int max = 1;
                                if ((called[1] & 0x100) != 0) {
                                    max++;
                                } // if
                                if ((called[1] & 0x400) != 0) {
                                    max++;
                                } // if

                                Enumeration mapped = HG.spriteMap.keys();
                                while (mapped.hasMoreElements()) {
                                    if (HG.spriteMap.get(mapped.nextElement()) == called) {
                                        max--;
                                    } // if
                                } // while

                                // доступна возможность повторного призыва
                                if (max > 0) {
                                    // The duplicate is a kind 6 sprite owned by this side, aimed
                                    // back at the original's owner and sized 40 by 40; its
                                    // spriteMap entry is what counts against the original's
                                    // allowance.
                                    short[] duplicate = new short[64];
                                    duplicate[0] = 6;
                                    duplicate[21] = 93;
                                    duplicate[15] = (short) this.side;
                                    duplicate[16] = called[15];
                                    duplicate[19] = called[19];
                                    duplicate[17] = 40;
                                    duplicate[18] = 40;
                                    Engine.setField(duplicate, 10, -1);
                                    HG.spriteMap.put(duplicate, called);
                                    HG.addSprite(duplicate);
                                    
                                    Engine.playSound(30);
                                    payCost = true;
                                    break;
                                } // if
                            } // for
                            break;
                        
                        // второй уровень
                        case 2:
                            // Level 2 acts on every incoming sprite. It first undoes any 0x200
                            // growth (176 back to 160), clears flags 0x100 and 0x200, then grows
                            // the size to 260 percent (160 becomes 416).
                            int d = incoming.size();
                            while (--d >= 0) {
                                short[] dormant = (short[]) incoming.elementAt(d);
                                
                                // отмена увеличения размеров от флага 0x200
                                if ((dormant[1] & 0x200) != 0) {
                                    dormant[17] = (short) ((dormant[17] * 100) / 110);
                                    dormant[18] = (short) ((dormant[18] * 100) / 110);
                                } // if
                                
                                // снятие флагов 0x100 и 0x200
                                dormant[1] &= (~0x100);
                                dormant[1] &= (~0x200);
                                
                                // увеличение размеров юнита
                                dormant[17] = (short) ((dormant[17] * 260) / 100);
                                dormant[18] = (short) ((dormant[18] * 260) / 100);
                                Engine.setField(dormant, 10, 4);
                            } // while
                            
                            Engine.playSound(25);
                            break;
                        
                        // третий уровень
                        case 3:
                            // Level 3 starts the mirror shield that retireIncoming checks; it stays in
                            // force while shieldTimer is nonzero.
                            Engine.setField(effects, (1 * 5), 15);
                            shieldTimer = 1500;
                            break;
                    } // switch
                    break;
                    

                case 2:
                    switch (level) {
                        // первый уровень
                        case 1:
                            // Skill 2 changes the target Unit, not this one: level 1 sets the
                            // target's alarm to 20000 ms.
                            unit.alarmTimer = 20000;
                            
                            if (!unit.isAi()) {
                                HG.unlockAchievement(16);
                            } // if
                            break;
                        
                        // второй уровень
                        case 2:
                            unit.alertTimer = 40000;
                            // Alert criticality rises by 3 and is capped at 4, so 0 becomes 3 and
                            // any later cast gives 4.
                            unit.alertCount = Math.min(3 + unit.alertCount, 4);
                            
                            if (!unit.isAi()) {
                                HG.unlockAchievement(17);
                                HG.showStandings();
                            } // if
                            break;
                        
                        // третий уровень
                        case 3:
                            Engine.setField(unit.effects, (4 * 5), 22);
                            // Boost turns the target's next drones back onto the target itself,
                            // worth two drones, as handled under skill 3 below.
                            unit.boostTimer = 15000;
                            unit.boostCount = 2;
                            
                            if (!unit.isAi()) {
                                HG.unlockAchievement(18);
                            } // if
                            break;
                    } // switch
                    
                    Engine.playSound(26);
                    break;


                // выпуск юнита против стороны side
                case 3: {
                    // The drone starts with a 10 percent chance of flag 0x200, and only level 1
                    // raises it to 20. Levels set the kind, the value at offset 21, the size and
                    // the weight: 160 and 20, 180 and 13, or 200 and 50. Level 3 also sets 0x400,
                    // and for slot 7 shrinks the size to 80 percent (200 becomes 160).
                    short[] drone = new short[64];
                    
                    // шанс (в процентах) получить флаг 0x200
                    int chance = 10;
                    drone[15] = (short) this.side;
                    drone[16] = (short) side;
                    Engine.setField(drone, 10, -1);
                    
                    switch (level) {
                        case 1:
                            chance = 20;
                            drone[0] = 2;
                            drone[21] = 89;
                            drone[17] = 160;
                            drone[18] = 160;
                            drone[23] = 20;
                            break;
                            
                        case 2:
                            drone[0] = 3;
                            drone[21] = 90;
                            drone[17] = 180;
                            drone[18] = 180;
                            drone[23] = 13;
                            break;
                            
                        case 3:
                            drone[0] = 5;
                            drone[1] |= 0x400;
                            drone[21] = 92;
                            drone[17] = 200;
                            drone[18] = 200;
                            drone[23] = 50;
                            switch (slot) {
                                case 7:
                                    drone[17] = (short) ((drone[17] * 80) / 100);
                                    drone[18] = (short) ((drone[18] * 80) / 100);
                                    break;
                            } // switch
                            break;
                    } // switch
                    
                    if (Engine.randomUpTo(100) <= chance) {
                        drone[1] |= 0x200;
                    } // if
                    
                    // накопленная ярость переходит на юнит
                    if (rageCount > 0) {
                        // One leftover rage point is spent per drone, marking it with 0x100.
                        rageCount--;
                        drone[1] |= 0x100;
                        Engine.setField(drone, 5, 3);
                    } // if
                    
                    // A freeze point is used only when the drone did not already get 0x200 by
                    // chance, so no point is spent for nothing.
                    if ((freezeCount > 0) && ((drone[1] & 0x200) == 0)) {
                        freezeCount--;
                        drone[1] |= 0x200;
                    } // if
                    
                    // Flag 0x200, from either source, adds 10 percent to size and weight, e.g. 160
                    // becomes 176 and 20 becomes 22.
                    if ((drone[1] & 0x200) != 0) {
                        drone[17] = (short) ((drone[17] * 110) / 100);
                        drone[18] = (short) ((drone[18] * 110) / 100);
                        drone[23] = (short) ((drone[23] * 110) / 100);
                    } // if
                    
                    // при усилении юнит направляется на собственную сторону
                    if (boostCount > 0) {
                        // While boosted, the drone targets this side, gets flag 0x1000, shrinks to
                        // 40 and joins no target list. Levels 2 and 3 fall through and spend two
                        // boost points, level 1 spends one. Once points run out or less than 2000
                        // ms remain, the count is cleared and the timer set to 2000.
                        drone[16] = (short) this.side;
                        drone[1] |= 0x1000;
                        drone[18] = 40;
                        drone[17] = 40;
                        switch (level) {
                            case 2:
                            case 3:
                                boostCount--;
                            case 1:
                                boostCount--;
                                break;
                        } // switch
                        
                        if ((boostCount <= 0) || (boostTimer < 2000)) {
                            boostCount = 0;
                            boostTimer = 2000;
                        } // if
                    } // if
                    else {
                        // Otherwise the drone joins the target's list, where retireIncoming looks for
                        // it when it arrives.
                        HG.units[side].addIncoming(drone);
                    } // else
                    
                    // These slot bonuses change the same array already handed to the target, so
                    // they still apply. Slot 2 at a quarter of its health or less adds 60 percent
                    // weight (20 becomes 32), and slot 4 sets flag 0x4000.
                    switch (slot) {
                        case 2:
                            if (health <= maxHealth / 4) {
                                drone[23] += (drone[23] * 60) / 100;
                            } // if
                            break;
                            
                        case 4:
                            drone[1] |= 0x4000;
                            break;
                    } // switch
                    
                    Engine.playSound(27);
                    HG.addSprite(drone);
                    break;
                }
            } // switch
            
            if (payCost) {
                gauges[skill] -= GameData.skillCosts[(level - 1) + (skill * 3)];
            } // if
        } // if
    } // performAction
    
    
    /**
     * Сортировка юнитов.
     */
    private void sortIncoming() {
        // удаление юнитов с нулевым типом
        int u = incoming.size();
        // Sprites whose kind has been set to 0 are removed first, walking backwards so that a
        // removal does not skip the next element.
        while (--u >= 0) {
            if (((short[]) incoming.elementAt(u))[0] == 0) {
                incoming.removeElementAt(u);
            } // if
        } // while

        // сортировка пузырьком
        int size = incoming.size();
        boolean isSorted = false;
        // Bubble sort by size at offset 17, smallest first, repeating full passes until one pass
        // makes no swap.
        while (!isSorted) {
            isSorted = true;
            for (int i = 0; i < size; i++) {
                for (int j = size; --j > i; ) {
                    short[] first = (short[]) incoming.elementAt(j - 1);
                    short[] second = (short[]) incoming.elementAt(j);
                    if (first[17] > second[17]) {
                        incoming.setElementAt(second, j - 1);
                        incoming.setElementAt(first, j);
                        isSorted = false;
                    } // if
                } // for
            } // for
        } // while
    } // sortIncoming
    
    
    /**
     * Добавление нового юнита.
     */
    public final void addIncoming(short[] sprite) {
        incoming.addElement(sprite);

        // Besides storing the incoming sprite, a human target whose skill 1 level is 1 or 3
        // unlocks the matching achievement.
        if (!isAi()) {
            switch (getLevel(1)) {
                case 1:
                    HG.unlockAchievement(14);
                    break;
                
                case 3:
                    HG.unlockAchievement(15);
                    break;
            } // switch
        } // if
    } // addIncoming
    

    /**
     * Извлечение юнита из списка и применение его удара.
     */
    public final boolean retireIncoming(short[] sprite) {
        // Matching is by reference and removes at most one entry; a sprite that is not in the list
        // is still processed.
        int size = incoming.size();
        while (--size >= 0) {
            if (incoming.elementAt(size) == sprite) {
                incoming.removeElementAt(size);
                break;
            } // if
        } // while
        
        // если активен зеркальный щит, то юнит отражается
        // обратно и уменьшается
        if (shieldTimer != 0) {
            // Under the shield the sprite gets flag 0x800, loses 0x2000, becomes owned by this
            // side and is aimed back at its former owner. Its size shrinks to three quarters (176
            // becomes 132), both sizes are made equal, and it joins its new target's list.
            sprite[1] |= 0x800;
            sprite[1] &= (~0x2000);

            sprite[16] = sprite[15];
            sprite[15] = (short) side;
            sprite[18] = (short) ((sprite[18] * 3) / 4);
            sprite[17] = sprite[18];
            HG.units[sprite[16]].incoming.addElement(sprite);
            
            // применение визуальных эффектов
            Engine.setField(effects, (2 * 5), 16);
            
            // применение звуковых эффектов
            Engine.playSound(29);
            
            // Slot 5 also gives a reflected sprite flag 0x200 with its 10 percent growth, 132
            // becoming 145.
            switch (slot) {
                case 5:
                    if ((sprite[1] & 0x200) == 0) {
                        sprite[1] |= 0x200;
                        sprite[18] = (short) ((sprite[18] * 110) / 100);
                        sprite[17] = sprite[18];
                    } // if
                    break;
            } // switch
            
            // отражённый юнит не наносит урона
            queueAction(2, 500);
            // Returning false tells the caller that no hit was applied.
            return false;
        } // if
        
        // Once this unit is defeated, further arrivals are used up without dealing damage.
        if (isDefeated()) {
            return true;
        } // if
        
        // установлен ли у юнита флаг 0x200
        boolean frozen = ((sprite[1] & 0x200) != 0);
        
        // сила удара юнита
        short weight = sprite[23];
        
        // нанесение урона
        takeDamage(weight, sprite[15]);
        
        // The attacker is the sprite's owner at offset 15. A slot 1 owner gets 500 on all four
        // gauges for a kill, 150 if the sprite had 0x200, and 0 otherwise. A slot 6 owner heals by
        // 10 percent of the weight (50 gives 5), capped at maximum health.
        switch (HG.units[sprite[15]].slot) {
            case 1:
                int bonus = 0;
                if (isDefeated()) {
                    bonus = 500;
                } // if
                else if (frozen) {
                    bonus = 150;
                } // if
                System.out.println("folly roger bonus: " + bonus);
                
                for (int g = 4; --g >= 0; ) {
                    HG.units[sprite[15]].addGauge(g, bonus);
                } // for
                break;
            
            // восстановление части здоровья
            case 6:
                Unit healed = HG.units[sprite[15]];
                
                if (!healed.isDefeated()) {
                    healed.health += (10 * weight) / 100;
                    if (healed.health > healed.maxHealth) {
                        healed.health =  healed.maxHealth;
                    } // if
                } // if
                break;
        } // switch
        
        Engine.playSound(28);
        
        return true;
    } // retireIncoming
    
    
    /**
     * Нанесение урона.
     */
    public final void takeDamage(int damage, int side) {
        // повергнутый юнит не получает урона
        if (isDefeated()) {
            return;
        } // if
        
        // единицы заморозки снижают урон
        if (freezeCount > 0) {
            // Each freeze point halves one hit, rounding down, so 21 becomes 10.
            freezeCount--;
            damage /= 2;
        } // if
        
        // юнит получает урон и теряет здоровье
        if ((health -= damage) <= 0) {
            // A hit that brings health to zero or below pins it at 0, which is what isDefeated
            // tests, and clears all skill effects.
            health = 0;
            
            // In modes 2 and 7 a defeated human switches the game to mode 7, closes any page and
            // removes every sprite aimed at it, while a computer unit respawns after 10000 to
            // 30000 ms. In modes 3 and 4 a defeated computer unit never respawns.
            switch (HG.getMode()) {
                case 2:
                case 7:
                    if (!isAi()) {
                        HG.setMode(7);
                        HG.setPage(0);

                        // удаление всех юнитов
                        int ups = incoming.size();
                        while (--ups >= 0) {
                            HG.removeSprite((short[]) incoming.elementAt(ups));
                        } // while
                    } // if
                    else {
                        respawnTimer = Engine.randomRange(10000, 30000);
                    } // else
                    break;
                
                case 3:
                case 4:
                    if (isAi()) {
                        respawnTimer = Integer.MAX_VALUE;
                    } // if
                    break;
            } // switch
            
            // сброс умений: after the sprites aimed at the unit are removed, as it empties their list
            reset();

            Unit winner = HG.units[side];

            // Mode 8 adds a point and falls through to the duel rules of modes 3 and 4. A computer
            // loss ends the match only when at most one unit is left alive, and counts as a win
            // only if the killer is human; a human loss always shows a defeat.
            switch (HG.getMode()) {
                case 2:
                case 7:
                    winner.score++;
                    break;
                
                case 8:
                    winner.score++;
                    
                case 3:
                case 4:
                    // результат поединка
                    boolean won = false;
                    
                    if (isAi()) {
                        // подсчёт числа живых юнитов
                        int alive = 0;
                        int i = HG.units.length;
                        while (--i >= 0) {
                            Unit other = null;

                            if (((other = HG.units[i]) != null) && (!other.isDefeated())) {
                                alive++;
                            } // if
                        } // while

                        // поединок продолжается, пока живы хотя бы двое
                        if (alive > 1) {
                            break;
                        } // if

                        won = !winner.isAi();
                    } // if

                    HG.showResult(won);
                    break;
            } // switch
            
            // Only kills by the human are counted: stats[22 + difficulty] in modes 2, 7 and 8, and
            // stats[54] in every mode.
            if (!winner.isAi()) {
                switch (HG.getMode()) {
                    case 2:
                    case 7:
                    case 8:
                        HG.stats[22 + HG.getDifficulty()]++;
                        break;
                } // switch
                
                HG.stats[54]++;
            } // if
        } // if
                        
        // доля урона
        ratios[side] += (((100 - ratios[side]) * damage) / 100);
        
        // The ratio line above moves the attacker's share toward 100 by damage percent of the
        // remaining gap, e.g. 50 + (50 * 20) / 100 gives 60. That update, this victim action 3 for
        // 2000 and the attacker's action 4 for 1000 also run on the fatal hit.
        queueAction(3, 2000);
        
        HG.units[side].queueAction(4, 1000);
    } // takeDamage
    

    /**
     * Восстановление здоровья и заряда шкал.
     */
    public final void restoreHealth() {
        health = maxHealth;
        
        // заряд шкал по наибольшему доступному уровню
        for (int g = 4; --g >= 0; ) {
            // Each gauge is filled from its highest unlocked level index (0 to 2) as 12000 *
            // (highest + 1) / 9, so level 3 gives 4000 and level 1 gives 1333, two thirds of the
            // cap in each case; with no level unlocked highest ends at -1 and the gauge is empty.
            int highest = 2;
            while ((highest >= 0) && ((levelBits & (1 << (highest + (g << 2)))) == 0)) {
                highest--;
            } // while

            gauges[g] = ((6000 * (highest + 1)) << 1) / 9;
        } // for
        
        queueAction(2, 1000);
        
        Engine.playSound(32);
    } // restoreHealth
    

    /**
     * Состояние поверженности.
     */
    public final boolean isDefeated() {
        return health == 0;
    } // isDefeated
    
    
    /**
     * Возвращение противоположной стороны.
     */
    public final int getOpponentSide() {
        // Opposite side on a ring of four: 0 pairs with 2 and 1 pairs with 3.
        return (side + 2) & 3;
    } // getOpponentSide
    
    
    /**
     * Получение экранной позиции по X.
     */
    public final int getScreenX() {
        // The offset from the centre is half of (frame width - 6 + display width) times
        // HG.deltaCol of the opposite side, not of this side.
        return HG.centerX + ((((Engine.frameWidth(image) - 6) + HG.DISPLAY_WIDTH) * HG.deltaCol(getOpponentSide())) / 2);
    } // getScreenX
    
    
    /**
     * Получение экранной позиции по Y.
     */
    public final int getScreenY() {
        // Same form as getScreenX, using frame height and HG.deltaRow, then moved up 7 pixels.
        return HG.centerY + (((Engine.frameHeight(image) - 6) + HG.DISPLAY_HEIGHT) * HG.deltaRow(getOpponentSide())) / 2 - 7;
    } // getScreenY
    
    
    /**
     * Отрисовка юнита на экране.
     */
    public final void paint(Graphics g, int x, int y) {
        // pendingAction also serves as the animation frame. Action 3 uses frame 1 with a random
        // shake of up to one pixel, and action 4 uses frame 2, shifting one pixel every 200 ms.
        // Both stay still while HG.hasPage() is true.
        int frame = pendingAction;
        int ifx = x;
        int ify = y;
        
        switch (pendingAction) {
            case 3:
                frame = 1;
                
                if (!HG.hasPage()) {
                    // дрожание изображения
                    ifx += Engine.randomRange(-1, 1);
                    ify += Engine.randomRange(-1, 1);
                } // if
                break;
            
            case 4:
                frame = 2;
                
                if (!HG.hasPage()) {
                    ify += ((HG.elapsedTime / 200) & 1);
                } // if
                break;
        } // switch

        // отобразить руины на экране
        if (isDefeated()) {
            // A defeated unit draws frame 140 in place of its sprite, and nothing else is drawn
            // for it.
            Engine.drawFrame(g, ifx, ify, 140, frame, (Graphics.HCENTER | Graphics.VCENTER));
            
            if (isAi()) {
                return;
            } // if
        } // if
        else {
            // рисуем эффекты
            for (int c = 5; --c >= 0; ) {
                int i = c * 5;
                
                // An effect slot is drawn only when its first value is not -1, using its values at
                // offsets 3 and 4.
                if (effects[i] != -1) {
                    Engine.drawSprite(g, x, y, effects[i + 3], effects[i + 4]);
                } // if
            } // for
            
            // отобразить изображение колбы
            Engine.drawSprite(g, x, y, 143, isAi() ? 0 : 1);
            
            // отобразить здоровье юнита
            if (health > 0) {
                // The health bar is clipped to 16 * health / maxHealth pixels (8 at half health),
                // and its frame moves through the frames of sprite 143 by the same ratio.
                g.setClip(x - 8, y + 7, (16 * health) / maxHealth, 5);
                Engine.drawSprite(g, x, y, 143, 2 + ((Engine.frameCount(143, 2) - 3) * health) / maxHealth);
                Engine.resetClip(g);
            } // if
            
            // отображение изображения юнита
            Engine.drawFrame(g, ifx, ify, image, frame, (Graphics.HCENTER | Graphics.VCENTER));
        
            // отобразить будильник, мигающий в конце действия
            if (alarmTimer != 0) {
                // The alarm icon shows steadily below 19500 and blinks every 50 ms from 19500 up,
                // the top 500 ms of its 20000 range.
                if ((alarmTimer < 19500) || (((alarmTimer / 50) & 1) == 0)) {
                    Engine.drawOverlay(g, x, y, 141);
                } // if
            } // if

            // The alert icon depends on alertCount being nonzero, not on the timer, and blinks the
            // same way from 39500 up.
            if (alertCount != 0) {
                if ((alertTimer < 39500) || (((alertTimer / 50) & 1) == 0)) {
                    Engine.drawOverlay(g, x, y, 142);
                } //  if
            } // if
        } // else
    } // paint
} // Unit
