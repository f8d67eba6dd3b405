/*
 * Generates random station content from GameData and GameState: enemy drops for an upgrade, item
 * reward pairs, a station's list of offers, and the mission attached to each slot-0 offer.
 * buildOffers calls createMission for slot-0 offers, and createMission calls pickSpawnId to choose
 * a target spawn id. Every roll draws from the shared Globals.random, so the order of calls
 * changes the outcomes. The two int tables are instance state read by pickSpawnId and
 * rollRewardPairs; rollDrops is static and uses neither.
 */
package TelviNex;

public final class ItemFactory
{
	
	/**
	 * Spawn ids that pickSpawnId rejects outright, whatever arena they belong to.
	 */
	private final int[] excludedIds = { 10, 22, 27, 29, 30, 48, 55, 56, 76, 79, 91, 98 };
	/**
	 * Percent chance per item type, indexed by Item.getType(), so rollRewardPairs only handles
	 * types 0 to 4; type 4 always passes this roll.
	 */
	private final int[] dropChances = { 5, 20, 2, 5, 100 };
	
	
	/**
	 * Returns null for a station of system 15 before tutorial stage 16, or when the count
	 * roll is 0. Otherwise it returns 1 to 5 drops, each with a distinct spawn id.
	 */
	public static Creature[] rollDrops(final Upgrade upgrade) {
		if (upgrade.getSystemId() == 15 && GameState.getTutorialStage() < 16) {
			return null;
		}
		Creature[] drops = null;
		final int race = GameState.getCurrentLocation().getRace();
		// forced applies only to upgrade index 10 with the tycoon medal, and then the single drop
		// is spawn 8.
		final boolean forced = upgrade.getIndex() == 10 && MedalRegistry.isTycoon();
		// Race 1 and the forced case always yield exactly one drop. Elsewhere the count is 0..5,
		// so about one roll in six yields nothing.
		final int count = (race != 1 && !forced) ? Globals.random.nextInt(6) : 1;
		if (count == 0) {
			return null;
		}
		drops = new Creature[count];
		for (int i = 0; i < drops.length; ++i) {
			int spawn = 0;
			int unique = 0;
			// pick a spawn id that is not already used in this roll
			while (unique == 0) {
				if (forced) {
					spawn = 8;
				}
				else {
					spawn = GameData.pickSpawn(race);
				}
				unique = 1;
				// Unfilled slots are still null, so only the drops picked earlier in this roll are
				// compared.
				for (int j = 0; j < drops.length; ++j) {
					if (drops[j] != null && drops[j].getSpawnId() == spawn) {
						unique = 0;
						break;
					}
				}
			}
			// Each drop starts from the template at the chosen spawn id and takes the current
			// location's race before it is activated.
			drops[i] = GameData.getShipTemplates()[spawn].copy();
			drops[i].setRace(GameState.getCurrentLocation().getRace());
			drops[i].activate();
		}
		return drops;
	}
	
	
	/**
	 * Returns null one time in three, or a flat array of 1 or 2 [itemId, quantity] pairs; two
	 * pairs give length 4, with ids at 0 and 2.
	 */
	public final int[] rollRewardPairs() {
		final Item[] items = GameData.getItems();
		final int pairCount = Globals.random.nextInt(3);
		if (pairCount == 0) {
			return null;
		}
		final int[] pairs = new int[pairCount << 1];
		final Item[] catalog = GameData.getItems();
		int i = 0;
		while (i < pairs.length) {
			boolean found = false;
			int candidate = 0;
			int type = 0;
			// Up to 100 random candidates per pair; the first that passes every test at once is
			// kept.
			for (int j = 0; j < 100; ++j) {
				if (!found) {
					candidate = Globals.random.nextInt(items.length);
					type = catalog[candidate].getType();
					if (catalog[candidate].getOwner() == null && Globals.random.nextInt(100) < this.dropChances[type] && Globals.random.nextInt(100) < items[candidate].getDropRate() && catalog[candidate].getPrice() > 0 && candidate != 175 && candidate != 164 && (type == 4 || catalog[candidate].getTier() <= 7)) {
						found = true;
					}
				}
				else {
					break;
				}
			}
			if (!found) {
				// When all 100 tries fail, the pair falls back to an id from 154 to 163, treated
				// as type 4.
				candidate = 154 + Globals.random.nextInt(10);
				type = 4;
			}
			pairs[i] = candidate;
			// Type 4 items come in stacks of 1 to 9, every other type singly. Pairs are not
			// compared with each other, so the same id can appear twice.
			if (type == 4) {
				pairs[i + 1] = 1 + Globals.random.nextInt(9);
			}
			else {
				pairs[i + 1] = 1;
			}
			i += 2;
		}
		return pairs;
	}
	
	
	/**
	 * Loops until an id passes every check. Candidates are the preferred id 20% of the time, one
	 * of the current arena's spawn ids 32% (40% of the rest), and any id 0 to 99 otherwise; at
	 * location 15 the candidate always comes from that location's own list.
	 */
	private int pickSpawnId(final ArenaInfo[] arenas, final int preferred) {
		int spawnId = 0;
		boolean valid = false;
		while (!valid) {
			if (Globals.random.nextInt(100) < 20) {
				spawnId = preferred;
			}
			else if (Globals.random.nextInt(100) < 40) {
				final int[] spawnIds = arenas[GameState.getCurrentLocation().getId()].getSpawnIds();
				spawnId = spawnIds[Globals.random.nextInt(spawnIds.length)];
			}
			else {
				spawnId = Globals.random.nextInt(100);
			}
			if (GameState.getCurrentLocation().getId() == 15) {
				spawnId = GameState.getCurrentLocation().getSpawnIds()[Globals.random.nextInt(GameState.getCurrentLocation().getSpawnIds().length)];
			}
			valid = true;
			for (int j = 0; j < this.excludedIds.length; ++j) {
				if (spawnId == this.excludedIds[j]) {
					valid = false;
					break;
				}
			}
			// The arena holding the id; if no arena holds it, arena 0 is checked.
			int arenaIndex = 0;
			for (int i = 0; i < arenas.length; ++i) {
				if (arenas[i].containsStation(spawnId)) {
					arenaIndex = i;
					break;
				}
			}
			if (!GameState.getUnlockedLocations()[arenaIndex]) {
				valid = false;
			}
			// The id's arena must also have an owner or be the current location; continue keeps
			// any earlier rejection, because the loop tests valid.
			if (arenas[arenaIndex].getOwner() != null || arenaIndex == GameState.getCurrentLocation().getId()) {
				continue;
			}
			valid = false;
		}
		return spawnId;
	}
	
	
	public final ItemData[] buildOffers(final Upgrade upgrade) {
		final ItemData[] storyPeople = GameState.getStoryPeople();
		int matching = 0;
		final boolean lateGame = GameState.getTutorialStage() > 16;
		for (int i = 0; i < storyPeople.length; ++i) {
			// Story people count only after tutorial stage 16 and only at this upgrade's station.
			if (storyPeople[i].getStationId() == upgrade.getIndex() && lateGame) {
				++matching;
			}
		}
		// The size is the matching story people plus 3 or 4 random offers, passed through
		// MathUtil.clamp with 5.
		final ItemData[] offers = new ItemData[MathUtil.clamp(5, matching + 3 + Globals.random.nextInt(2))];
		int filled = 0;
		// Story people sitting here fill the front slots, and random offers fill the rest.
		for (int j = 0; j < storyPeople.length; ++j) {
			if (storyPeople[j].getStationId() == upgrade.getIndex() && lateGame) {
				offers[filled++] = storyPeople[j];
			}
		}
		int slotSixSeen = 0;
		for (int k = filled; k < offers.length; ++k) {
			int slot = -1;
			int race = GameState.getCurrentLocation().getRace();
			if (Globals.random.nextInt(100) < 20) {
				// One random offer in five takes a race from 0 to 8 instead of the location's.
				race = Globals.random.nextInt(9);
			}
			boolean picked = false;
			while (!picked) {
				slot = Globals.random.nextInt(7);
				// Slots 3 and 4 are never rolled, and race 1 never rolls slot 6.
				if ((race == 1 && slot == 6) || slot == 4 || slot == 3) {
					continue;
				}
				picked = true;
			}
			// A third of offers fall back to slot 0, as do slots 5 and 6 before tutorial stage 16.
			if (Globals.random.nextInt(100) < 33 || ((slot == 5 || slot == 6) && GameState.getTutorialStage() < 16)) {
				slot = 0;
			}
			int variant = 3;
			// The special flag (variant >= 2) is true for every race but 0, and for race 0 in slot
			// 6; race 0 elsewhere is special 60% of the time.
			if (slot != 6 && race == 0) {
				// Only race 0 outside slot 6 can get a variant below 3. Only variant >= 2
				// matters downstream.
				variant = ((Globals.random.nextInt(100) < 60) ? 2 : 1);
			}
			offers[k] = new ItemData(-1, GameData.nameFor(race, variant >= 2), upgrade.getIndex(), GameState.getCurrentLocation().getId(), race, variant >= 2, -1, -1, -1);
			offers[k].setSlot(slot);
			offers[k].setIcon(FaceSprites.randomFace(variant >= 2, race));
			// Slot 6 offers get 0 to 2 wingman names and cost (wingmen + 1) times 700 to 1999; two
			// wingmen and a roll of 300 cost 3 * 1000 = 3000.
			if (offers[k].getSlot() == 6) {
				final int nameCount = Globals.random.nextInt(3);
				final String[] names = new String[nameCount];
				for (int l = 0; l < nameCount; ++l) {
					names[l] = GameData.nameFor(offers[k].getRace(), true);
				}
				final ItemData itemData = offers[k];
				itemData.firstWingman = null;
				itemData.secondWingman = null;
				itemData.wingmanCount = 0;
				if (names.length > 0 && names[0] != null) {
					itemData.firstWingman = names[0];
					++itemData.wingmanCount;
				}
				if (names.length > 1 && names[1] != null) {
					itemData.secondWingman = names[1];
					++itemData.wingmanCount;
				}
				offers[k].setCost((nameCount + 1) * (700 + Globals.random.nextInt(1300)));
			}
			else if (offers[k].getSlot() == 2) {
				final Item[] items = GameData.getItems();
				int itemId;
				// Redraws until the item is unowned, priced and not 131, 164 or 175.
				while ((itemId = Globals.random.nextInt(items.length)) == 175 || itemId == 164 || itemId == 131 || items[itemId].getOwner() != null || items[itemId].getPrice() == 0) {}
				final Item item = items[itemId];
				int quantity = 5 + Globals.random.nextInt(15);
				// Types 0, 2 and 3 are sold singly, others in stacks of 5 to 19.
				if (item.getType() == 3 || item.getType() == 0 || item.getType() == 2) {
					quantity = 1;
				}
				// Unit price is the item price scaled by 0.40 to 1.59 and truncated; price 100 at
				// 0.9 gives 90, so 10 units cost 900.
				final float priceFactor = (40 + Globals.random.nextInt(120)) / 100.0f;
				offers[k].setReward(itemId, quantity, quantity * (int)(priceFactor * GameData.getItems()[itemId].getPrice()));
			}
			// only the first slot-6 offer keeps its slot, later ones become slot 1
			if (offers[k].getSlot() == 6) {
				// This runs after wingmen and cost are set, so a demoted slot 1 offer keeps them.
				if (slotSixSeen != 0) {
					offers[k].setSlot(1);
				}
				slotSixSeen = 1;
			}
			else if (offers[k].getSlot() == 0) {
				// Every slot 0 offer, including those forced there above, carries a mission.
				offers[k].setLoot(this.createMission(offers[k]));
			}
		}
		final Joystick world = GameState.getWorld();
		// For each direction deflected positive, in order 2, 3, 0, 1, the first special offer not
		// yet in slot 7 is replaced by a special slot 7 offer whose race is the direction number;
		// special story people can be replaced too.
		final int[] order = { 2, 3, 0, 1 };
		for (int p = 0; p < order.length; ++p) {
			final int direction = order[p];
			if (world.isDeflectedPositive(direction)) {
				for (int q = 0; q < offers.length; ++q) {
					if (offers[q].isSpecial() && offers[q].getSlot() != 7) {
						offers[q] = null;
						offers[q] = new ItemData(-1, GameData.nameFor(direction, true), upgrade.getIndex(), GameState.getCurrentLocation().getId(), direction, true, -1, -1, -1);
						offers[q].setSlot(7);
						offers[q].setIcon(FaceSprites.randomFace(true, direction));
						break;
					}
				}
			}
		}
		return offers;
	}
	
	
	/**
	 * Builds a Loot holding kind, target spawn, goods, pay and duration; the spawn id prefers the
	 * offer's station, but at location 15 it is the location's first spawn id plus 0 to 3.
	 */
	public final Loot createMission(final ItemData itemData) {
		final ArenaInfo[] arenas = Loader2.loadArenas();
		int spawnId = this.pickSpawnId(arenas, itemData.getStationId());
		if (GameState.getCurrentLocation().getId() == 15) {
			spawnId = GameState.getCurrentLocation().getSpawnIds()[0] + Globals.random.nextInt(4);
		}
		int kind = 0;
		boolean chosen = false;
		// The kind comes from 0 to 12 without 8, which only slot 5 offers get below.
		while (!chosen) {
			kind = Globals.random.nextInt(13);
			if (kind != 8) {
				chosen = true;
			}
		}
		// Before tutorial stage 16 the kind is one of 11, 0, 7, 4 or 12, each one time in five.
		if (GameState.getTutorialStage() < 16) {
			switch (Globals.random.nextInt(5)) {
				case 0: {
					kind = 11;
					break;
				}
				case 1: {
					kind = 0;
					break;
				}
				case 2: {
					kind = 7;
					break;
				}
				case 3: {
					kind = 4;
					break;
				}
				case 4: {
					kind = 12;
					break;
				}
			}
		}
		if (kind == 12) {
			spawnId = itemData.getStationId();
		}
		if (itemData.getSlot() == 5) {
			kind = 8;
			spawnId = itemData.getStationId();
		}
		if (kind == 11 || kind == 0) {
			// Kinds 11 and 0 must not target the hero's own index, so the spawn is redrawn until
			// it differs.
			while (spawnId == GameState.getHero().getIndex()) {
				spawnId = this.pickSpawnId(arenas, itemData.getStationId());
			}
		}
		final int race = itemData.getRace();
		final String name = itemData.name;
		int amount = 0;
		int target = 0;
		int level;
		if (GameState.getTutorialStage() < 16) {
			level = 1 + Globals.random.nextInt(2);
		}
		else {
			level = 1 + Globals.random.nextInt(9);
		}
		// Kind 8 picks a priced item from id 97 up, asks for 5 to 19 of it, and uses its tier as
		// the level.
		if (kind == 8) {
			final Item[] items = GameData.getItems();
			int itemId;
			do {
				itemId = 97 + Globals.random.nextInt(items.length - 97);
			} while (items[itemId].getPrice() == 0 || itemId == 175 || itemId == 164 || itemId == 131);
			target = itemId;
			amount = 5 + Globals.random.nextInt(15);
			level = items[target].getTier();
		}
		else if (kind == 3 || kind == 5) {
			// Amounts scale with level; at level 5, kinds 3 and 5 need 2 + 4 = 6, kind 0 needs 5 +
			// 47 = 52 and kind 11 needs 2 + 9 = 11.
			final float ratio = level / 10.0f;
			amount = 2 + (int)(8.0f * ratio);
			target = ((kind == 3) ? 116 : 117);
		}
		else if (kind == 0) {
			final float ratio = level / 10.0f;
			amount = 5 + (int)(95.0f * ratio);
			target = Globals.random.nextInt(7);
		}
		else if (kind == 11) {
			final float ratio = level / 10.0f;
			amount = 2 + (int)(18.0f * ratio);
		}
		else if (kind == 2) {
			amount = 2 + Globals.random.nextInt(4);
		}
		final int grade = MathUtil.clamp(10, level);
		final float distance = SpatialUtil.distanceBetween(arenas[GameState.getHero().getSystemId()], arenas[SpatialUtil.getCell(spawnId).getSystemId()]);
		final float distanceFactor = 1.0f + distance / 1200.0f;
		// For grade 5 the base is 1500 + 2750 = 4250; a distance of 600 gives factor 1.5, so 6375
		// before 200 per level value is added.
		final float basePay = 1500 + (int)(grade / 10.0f * 5500.0f);
		float payment = basePay * distanceFactor + GameState.getLevelValue() * 200;
		if (kind == 7) {
			payment *= 0.7f;
		}
		else if (kind == 9) {
			payment *= 1.2f;
		}
		else if (kind == 8) {
			// Kind 8 pays half plus amount times the item's rarity times 3.
			payment = payment / 2.0f + amount * GameData.getItems()[target].getRarity() * 3;
		}
		else if (kind == 11) {
			// With payment 1000 and amount 11, kind 11 pays 600 + 11 * 120 = 1920.
			final float reduced = payment * 0.6f;
			payment = reduced + amount * (reduced / 5.0f);
		}
		else if (kind == 5 || kind == 3) {
			payment *= 2.0f;
		}
		// round the payment to a multiple of 50
		final int rest = (int)payment % 50;
		// 6375 has rest 25 and 6400 divides by 50, so 25 is added; 6410 has rest 10 and 6420 does
		// not, so 10 is taken off to reach 6400.
		final float remainder = (payment + rest) % 50.0f;
		if (remainder == 0.0f) {
			payment += rest;
		}
		else {
			payment -= rest;
		}
		final Loot loot = new Loot(kind, name, itemData.getCategory(), race, (int)payment, spawnId, grade);
		// Duration is payment / 10 plus a random 0 to payment / 10 - 1, so 640 to 1279 for 6400;
		// kind 8 halves it, then it is rounded like the payment.
		int duration = (int)(payment / 10.0f + Globals.random.nextInt((int)payment / 10));
		if (kind == 8) {
			duration = (int)(duration * 0.5f);
		}
		else if (kind == 6) {
			loot.setTitle(GameData.nameFor(0, true));
		}
		final int durationRest = duration % 50;
		final float durationRemainder = (duration + durationRest) % 50;
		if (durationRemainder == 0.0f) {
			duration += durationRest;
		}
		else {
			duration -= durationRest;
		}
		loot.setDuration(duration);
		// target and amount stay 0 for kinds that set neither; kind 2 sets only an amount.
		loot.setGoods(target, amount);
		return loot;
	}
}
