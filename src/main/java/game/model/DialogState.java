package game.model;

/**
 * State of the dialog box currently shown. text may be null when the default constructor is used.
 */
public class DialogState {
    public int lineIndex;
    public int pageIndex;
    public int speakerId;
    public int emotion;
    public int portraitId;
    public int voiceId;
    public int textSpeed;
    public int fontSize;
    public int align;
    public char choice;
    public int count;
    public int wait;
    public int nextState;
    public int close;
    public String text;
    public int colorIndex;
    public int background;
    public int icon;

    /**
     * Leaves text null and choice as the char with code zero.
     */
    public DialogState() {}

    /**
     * The parameter order follows neither the field order nor any grouping. Check each argument
     * against its name when calling.
     */
    public DialogState(char choice, int count, int wait, int fontSize, int textSpeed, int icon,
                       int colorIndex, int pageIndex, int close, int nextState, int portraitId,
                       int background, int emotion, int align, int speakerId, int voiceId,
                       String text, int lineIndex) {
        this.choice = choice;
        this.count = count;
        this.wait = wait;
        this.fontSize = fontSize;
        this.textSpeed = textSpeed;
        this.icon = icon;
        this.colorIndex = colorIndex;
        this.pageIndex = pageIndex;
        this.close = close;
        this.nextState = nextState;
        this.portraitId = portraitId;
        this.background = background;
        this.emotion = emotion;
        this.align = align;
        this.speakerId = speakerId;
        this.voiceId = voiceId;
        this.text = text;
        this.lineIndex = lineIndex;
    }
}
