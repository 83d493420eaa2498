package unnamed;

/** A short animation on a board cell: frame counts up through the frames of sprite kind. */
public final class Effect {
	public int col, row, kind, frame;

	public Effect(int col, int row, int kind, int frame) {
		this.col = col;
		this.row = row;
		this.kind = kind;
		this.frame = frame;
	}
}
