// Stand-in for the ad SDK: the content block list (titles, packages, companies, ad URL suffixes).
package adblock;

import java.util.HashSet;
import java.util.Set;

public class AdFilter {
    private Set<String> titles = new HashSet<>();
    private Set<String> packages = new HashSet<>();
    private Set<String> adUrls = new HashSet<>();
    private Set<String> companies = new HashSet<>();

    /** A null value means the ad has none of that kind and matches nothing. */
    public boolean blocks(String title, String pkg, String company, String url) {
        for (String suffix : adUrls) {
            if (url != null && !suffix.isEmpty() && url.endsWith(suffix)) {
                return true;
            }
        }
        return titles.contains(title) || packages.contains(pkg) || companies.contains(company);
    }

    public static class AdFilterBuilder {
        private final AdFilter filter = new AdFilter();

        public AdFilterBuilder setTitles(Set<String> titles) {
            filter.titles = new HashSet<>(titles);
            return this;
        }

        public AdFilterBuilder setPackages(Set<String> packages) {
            filter.packages = new HashSet<>(packages);
            return this;
        }

        public AdFilterBuilder setAdUrls(Set<String> adUrls) {
            filter.adUrls = new HashSet<>(adUrls);
            return this;
        }

        public AdFilterBuilder setCompanies(Set<String> companies) {
            filter.companies = new HashSet<>(companies);
            return this;
        }

        public AdFilter build() {
            return filter;
        }
    }
}
