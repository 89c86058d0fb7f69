package DrabeLia.Framework.Utils;

import java.util.List;

/**
 * An AR subject: its id (the name of its data folder), its version and the datasets it tracks.
 * Versions are numbers in text form.
 */
public class SubjectVO {
    public String subjectId;
    public String versionCode;
    public List<Dataset> datasets;

    /**
     * One tracker dataset: its files are url + ".xml" and url + ".dat", stored as name + ".xml"/".dat".
     */
    public static class Dataset {
        public String name;
        public String version;
        public String url;
    }
}
