package sup.say.zzm.tts;

/** The shelved books: the same list screen as Stacks, kept under "d_Shelves". */
public class Shelves extends Stacks {
	public Shelves() {
		from = "Shelves";
	}
}
