package sk.zalrevex.alias.Model;

/**
 * One player: a local user from the database or a row of the server's top list.
 */
public class UserModel {

    private int id;
    private String name;
    private String country;
    private int gender;
    private String identification;
    private int points;
    private int passed;
    private String updated;

    /**
     * passed is the number of words played; updated is the last update as
     * "yyyy-MM-dd'T'HH:mm:ssZ" ("" for a local user).
     */
    public UserModel(int id, String name, String country, int gender, String identification, int points, int passed, String updated) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.gender = gender;
        this.identification = identification;
        this.points = points;
        this.passed = passed;
        this.updated = updated;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    /**
     * 1 for men, other values for women.
     */
    public int getGender() {
        return gender;
    }

    public String getIdentification() {
        return identification;
    }

    public int getPoints() {
        return points;
    }

    public int getPassed() {
        return passed;
    }

    public String getUpdated() {
        return updated;
    }
}
