/*
 * Callbacks for editing or selecting a seed, each given the seed's number and model.
 */
package prirovo.page.secret.test;

public interface SeedActionListener {
    void onEdit(int seedNo, SeedModel model);

    void onSelect(int seedNo, SeedModel model);
}
