/*
 * Carries an asset's code and type id between callers through plain getters and setters, with no
 * checks or defaults.
 */
package com.datastax.insight.agent.entity;

/**
 * A row of d_asset.
 */
public class Asset {

  private String asset_code;
  /**
   * Boxed, so null until set.
   */
  private Long asset_type_id;

  public String getAsset_code() {
    return asset_code;
  }

  public void setAsset_code(String asset_code) {
    this.asset_code = asset_code;
  }

  public Long getAsset_type_id() {
    return asset_type_id;
  }

  public void setAsset_type_id(Long asset_type_id) {
    this.asset_type_id = asset_type_id;
  }
}
