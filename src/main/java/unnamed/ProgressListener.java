package unnamed;

/** Told of each line of a long job, such as each file a folder delete removes, with its colour. */
public interface ProgressListener {

    void addLine(String text, int color);
}
