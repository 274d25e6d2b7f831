/**
 * The table every guard is compared with: GameCanvas guard0..7 are values[0..7], Enemy guard8..13
 * are values[8..13], Collision flagA and flagB are values[18] and [19]. Entries 14..17 are unused.
 */
public final class IntegrityTable {
	public static final int[] values = {29301, 25517, 64169, 59459, 26537, 65260, 30642, 55287,
			43282, 43522, 44477, 31446, 23921, 8569, 0, 0, 0, 0, 23403, 23103};
}
