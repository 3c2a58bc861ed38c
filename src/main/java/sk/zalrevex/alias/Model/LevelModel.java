/*
 * Holds one level row as plain data: its id, name, a finished flag, a genre and the two counts
 * mq_count and wq_count, with getters and setters that only copy values. Because the fields are
 * primitives, an unset count or genre reads as 0 rather than null.
 */
package sk.zalrevex.alias.Model;

public class LevelModel

{
    private String name;
    private int genre;
    private int id;
    private boolean finished;
    private int mq_count;
    private int wq_count;

    public LevelModel() {
    }

    /**
     * The finished argument is a boxed Boolean unboxed into the field, so passing null throws
     * NullPointerException; genre is not set here and stays 0.
     */
    public LevelModel(int id, String name, Boolean finished, int mq_count, int wq_count) {
        this.id = id;
        this.name = name;
        this.finished = finished;
        this.mq_count = mq_count;
        this.wq_count = wq_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getMq_count() {
        return mq_count;
    }

    public void setMq_count(int mq_count) {
        this.mq_count = mq_count;
    }

    public int getWq_count() {
        return wq_count;
    }

    public void setWq_count(int wq_count) {
        this.wq_count = wq_count;
    }

    public int getGenre() {
        return genre;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }
}
