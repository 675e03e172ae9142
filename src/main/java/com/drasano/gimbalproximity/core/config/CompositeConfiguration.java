package com.drasano.gimbalproximity.core.config;

import java.util.LinkedList;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * The first source returning a non-null value wins, so add order is precedence order.
 */
public class CompositeConfiguration implements ConfigurationSource {

  private static final com.ralrelix.logging.Logger log = com.fenrirel.util.AppUtils.newLogger(CompositeConfiguration.class.getSimpleName());

  private List<ConfigurationSource> configurations = new LinkedList<ConfigurationSource>();

  /**
   * Refreshes all configurations in the list.
   */
  @Override
  public final void refresh() {
    if (!CollectionUtils.isEmpty(this.configurations)) {
      for (ConfigurationSource configuration : this.configurations) {
        // An exception from one source's refresh stops the remaining sources. getValue catches
        // exceptions per source.
        configuration.refresh();
      }
    }
  }

  /**
   * Starts from beginning of list and compares with each configuration until a value is found.
   * Please note that Exception is interpreted as if value is not found, and tries with next configuration.
   */
  @Override
  public final <T> T getValue(String key, Class<T> clazz) {
    if (!CollectionUtils.isEmpty(this.configurations)) {
      for (ConfigurationSource configuration : this.configurations) {
        try {
          T value = configuration.getValue(key, clazz);
          if (value != null) {
            return value;
          }
        }
        catch (Exception e) {
          log.d("error occurred while reading configuration", e);
        }
      }
    }
    // Reached with an empty list, or when every source returned null or threw.
    return null;
  }

  /**
   * Adds a configuration.
   * This will be searched for the value later.
   */
  public final void addConfiguration(ConfigurationSource configuration) {
    this.configurations.add(configuration);
  }
}
