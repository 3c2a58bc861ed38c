/*
 * Holds one word entry as plain bean data: an id, a word with its description, the same pair in
 * two more language variants, and integer fields for hard, origin and the singleplayed and
 * doubleplayed counts. Its getters and setters only read and write fields; nothing is checked or
 * derived. Every field is a boxed Integer or a String, so any of them can be null.
 */
package sk.zalrevex.alias.Model;

public class DataModel

{
    private Integer id;
    private String word;
    private String description;

    private String word_cz;
    private String word_en;
    private String description_cz;
    private String description_en;

    /**
     * Boxed like the other numbers, so unboxing a null from getHard into an int throws
     * NullPointerException.
     */
    private Integer hard;

    private Integer origin;
    private Integer singleplayed;
    private Integer doubleplayed;

    /**
     * Leaves every field null, for callers that fill the entry through the setters.
     */
    public DataModel() {
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWord_cz() {
        return word_cz;
    }

    public String getDescription_cz() {
        return description_cz;
    }

    public void setWord_cz(String word_cz) {
        this.word_cz = word_cz;
    }

    public void setDescription_cz(String description_cz) {
        this.description_cz = description_cz;
    }

    public String getWord_en() {
        return word_en;
    }

    public String getDescription_en() {
        return description_en;
    }

    public void setWord_en(String word_en) {
        this.word_en = word_en;
    }

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    public Integer getHard() {
        return hard;
    }

    public void setHard(Integer hard) {
        this.hard = hard;
    }

    public Integer getSingleplayed() {
        return singleplayed;
    }

    public void setSingleplayed(Integer singleplayed) {
        this.singleplayed = singleplayed;
    }

    public Integer getDoubleplayed() {
        return doubleplayed;
    }

    public void setDoubleplayed(Integer doubleplayed) {
        this.doubleplayed = doubleplayed;
    }

    public Integer getOrigin() {
        return origin;
    }

    public void setOrigin(Integer origin) {
        this.origin = origin;
    }

    /**
     * Fills only id, word, description, origin, singleplayed and doubleplayed; hard and the four
     * language fields stay null until their setters run.
     */
    public DataModel(Integer id, String word, String description, Integer origin, Integer singleplayed, Integer doubleplayed, Integer extra) {
        this.id = id;
        this.word = word;
        this.description = description;
        this.origin = origin;
        this.singleplayed = singleplayed;
        this.doubleplayed = doubleplayed;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
