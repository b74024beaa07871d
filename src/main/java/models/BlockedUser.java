package models;

/** A name on the blocked list (Bl). */
public class BlockedUser {
  private final String name;
  private final String detail;

  public BlockedUser(String name, String detail) {
    this.name = name;
    this.detail = detail;
  }

  public String getName() {
    return name;
  }
}
