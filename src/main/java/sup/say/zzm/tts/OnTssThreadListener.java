package sup.say.zzm.tts;

public interface OnTssThreadListener {
	public int getThreadStatus();
}
