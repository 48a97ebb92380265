package cn.lorlemex.watch.ui.voice;

/**
 * Kinds of reply content, each tied to an int code from 0 to 4. toString returns that code as
 * text, e.g. SPEECH prints "3".
 */
public enum ReplyKinds {

    TEXT(0),

    IMAGE(1),

    LOCATION(2),

    SPEECH(3),

    DOCUMENT(4);//文档


    private int symbol;

    ReplyKinds(int symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return String.valueOf(symbol);
    }

    public int getSymbol() {
        return symbol;
    }

    /**
     * Enum constants are single shared instances, so this changes the code for every user of that
     * constant.
     */
    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

}
