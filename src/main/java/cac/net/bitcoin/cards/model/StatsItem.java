/*
 * A mutable holder for one stats row's title, value and description. It is filled through setters
 * and read by StatsAdapter, and each field stays null until it is set.
 */
package cac.net.bitcoin.cards.model;

public class StatsItem {

    private String title, value, description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
