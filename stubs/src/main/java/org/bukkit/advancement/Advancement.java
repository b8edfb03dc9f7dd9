// Stand-in for the Paper server: an advancement and the criteria that complete it.
package org.bukkit.advancement;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class Advancement {

    private final NamespacedKey      key;
    /** Done when every requirement has at least one of its criteria awarded. */
    private final List<List<String>> requirements;

    public Advancement(NamespacedKey key, List<List<String>> requirements) {
        this.key          = key;
        this.requirements = requirements;
    }

    public NamespacedKey getKey() { return key; }

    public Collection<String> getCriteria() {
        Set<String> all = new LinkedHashSet<>();
        requirements.forEach(all::addAll);
        return all;
    }

    /** Whether these awarded criteria meet every requirement. */
    public boolean isMetBy(Collection<String> awarded) {
        return requirements.stream().allMatch(r -> r.stream().anyMatch(awarded::contains));
    }
}
