/*
 * Gives typed access to the 25 id-bearing views of the activity_custom_address layout, so callers
 * can use them without repeated lookups. Callers either call inflate, which builds the layout and
 * hands its root to bind, or call bind directly on a root they already hold. bind resolves each id
 * in a fixed order, stops with a NullPointerException naming the first id it cannot find, and
 * otherwise passes every view to the private constructor. The resulting object only stores these
 * references; it keeps no other state and does not modify the views.
 */
package com.ixvibex.digadeshud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ixvibex.digadeshud.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind, so once one exists every public field is non-null, and because
 * the fields are final they refer to the same views for the binding's whole life.
 */
public final class ActivityCustomAddressBinding implements ViewBinding {
  /**
   * Root of the bound tree; it is private and reached only through getRoot, which returns it
   * already typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView addressResults;

  @NonNull
  public final Button buttonDelete;

  @NonNull
  public final TextInputEditText editAddress;

  @NonNull
  public final TextInputEditText editName;

  /**
   * The icon ImageView fields below are found by searching from the root, not inside this grid, so
   * bind never checks that they are children of it.
   */
  @NonNull
  public final GridLayout glIcons;

  @NonNull
  public final ImageView imageDone;

  /**
   * bind finds this wrapper and editAddress by separate ids, so each can be missing on its own and
   * is reported under its own id.
   */
  @NonNull
  public final TextInputLayout inputlayoutAddress;

  @NonNull
  public final TextInputLayout inputlayoutName;

  @NonNull
  public final ImageView ivCafe;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivFood;

  @NonNull
  public final ImageView ivGasStation;

  @NonNull
  public final ImageView ivHome;

  @NonNull
  public final ImageView ivHospital;

  @NonNull
  public final ImageView ivHotel;

  @NonNull
  public final ImageView ivLove;

  @NonNull
  public final ImageView ivNature;

  @NonNull
  public final ImageView ivPool;

  @NonNull
  public final ImageView ivRestaurant;

  @NonNull
  public final ImageView ivSchool;

  @NonNull
  public final ImageView ivSports;

  @NonNull
  public final ImageView ivTerrain;

  @NonNull
  public final ImageView ivTwoWheeler;

  @NonNull
  public final ImageView ivWork;

  @NonNull
  public final Toolbar toolbar;

  private ActivityCustomAddressBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView addressResults, @NonNull Button buttonDelete,
      @NonNull TextInputEditText editAddress, @NonNull TextInputEditText editName,
      @NonNull GridLayout glIcons, @NonNull ImageView imageDone,
      @NonNull TextInputLayout inputlayoutAddress, @NonNull TextInputLayout inputlayoutName,
      @NonNull ImageView ivCafe, @NonNull ImageView ivFavorite, @NonNull ImageView ivFood,
      @NonNull ImageView ivGasStation, @NonNull ImageView ivHome, @NonNull ImageView ivHospital,
      @NonNull ImageView ivHotel, @NonNull ImageView ivLove, @NonNull ImageView ivNature,
      @NonNull ImageView ivPool, @NonNull ImageView ivRestaurant, @NonNull ImageView ivSchool,
      @NonNull ImageView ivSports, @NonNull ImageView ivTerrain, @NonNull ImageView ivTwoWheeler,
      @NonNull ImageView ivWork, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addressResults = addressResults;
    this.buttonDelete = buttonDelete;
    this.editAddress = editAddress;
    this.editName = editName;
    this.glIcons = glIcons;
    this.imageDone = imageDone;
    this.inputlayoutAddress = inputlayoutAddress;
    this.inputlayoutName = inputlayoutName;
    this.ivCafe = ivCafe;
    this.ivFavorite = ivFavorite;
    this.ivFood = ivFood;
    this.ivGasStation = ivGasStation;
    this.ivHome = ivHome;
    this.ivHospital = ivHospital;
    this.ivHotel = ivHotel;
    this.ivLove = ivLove;
    this.ivNature = ivNature;
    this.ivPool = ivPool;
    this.ivRestaurant = ivRestaurant;
    this.ivSchool = ivSchool;
    this.ivSports = ivSports;
    this.ivTerrain = ivTerrain;
    this.ivTwoWheeler = ivTwoWheeler;
    this.ivWork = ivWork;
    this.toolbar = toolbar;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot, so callers get the ConstraintLayout without
   * casting; it is the same view that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has no container to build LayoutParams for the root from, and
   * the root is left unattached.
   */
  @NonNull
  public static ActivityCustomAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so nothing is attached during inflation. A non-null parent still
    // supplies LayoutParams for the root, and attaching is done as a separate step below.
    View root = inflater.inflate(R.layout.activity_custom_address, parent, false);
    // When the flag is true the root is added before bind runs, so if bind then throws, the view
    // stays in parent. A true flag also requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds all the required ids, including rootView itself, since
   * findViewById also checks the view it is called on. The root must be a ConstraintLayout, or the
   * cast at the end throws ClassCastException.
   */
  @NonNull
  public static ActivityCustomAddressBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it holds exactly the id that was not
      // found. For example, if address_results exists but button_delete does not, the error names
      // button_delete and no later ids are checked.
      id = R.id.address_results;
      // The cast assumes the view with this id is a RecyclerView. A view of another type causes a
      // ClassCastException here, not the missing-view error.
      RecyclerView addressResults = (RecyclerView) rootView.findViewById(id);
      if (addressResults == null) {
        break missingId;
      }

      id = R.id.button_delete;
      Button buttonDelete = (Button) rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.edit_address;
      TextInputEditText editAddress = (TextInputEditText) rootView.findViewById(id);
      if (editAddress == null) {
        break missingId;
      }

      id = R.id.edit_name;
      TextInputEditText editName = (TextInputEditText) rootView.findViewById(id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.gl_icons;
      GridLayout glIcons = (GridLayout) rootView.findViewById(id);
      if (glIcons == null) {
        break missingId;
      }

      id = R.id.image_done;
      ImageView imageDone = (ImageView) rootView.findViewById(id);
      if (imageDone == null) {
        break missingId;
      }

      id = R.id.inputlayout_address;
      TextInputLayout inputlayoutAddress = (TextInputLayout) rootView.findViewById(id);
      if (inputlayoutAddress == null) {
        break missingId;
      }

      id = R.id.inputlayout_name;
      TextInputLayout inputlayoutName = (TextInputLayout) rootView.findViewById(id);
      if (inputlayoutName == null) {
        break missingId;
      }

      // The sixteen icon lookups run one by one in this order, so when several icons are missing,
      // the earliest one here is the one reported.
      id = R.id.iv_cafe;
      ImageView ivCafe = (ImageView) rootView.findViewById(id);
      if (ivCafe == null) {
        break missingId;
      }

      id = R.id.iv_favorite;
      ImageView ivFavorite = (ImageView) rootView.findViewById(id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.iv_food;
      ImageView ivFood = (ImageView) rootView.findViewById(id);
      if (ivFood == null) {
        break missingId;
      }

      id = R.id.iv_gas_station;
      ImageView ivGasStation = (ImageView) rootView.findViewById(id);
      if (ivGasStation == null) {
        break missingId;
      }

      id = R.id.iv_home;
      ImageView ivHome = (ImageView) rootView.findViewById(id);
      if (ivHome == null) {
        break missingId;
      }

      id = R.id.iv_hospital;
      ImageView ivHospital = (ImageView) rootView.findViewById(id);
      if (ivHospital == null) {
        break missingId;
      }

      id = R.id.iv_hotel;
      ImageView ivHotel = (ImageView) rootView.findViewById(id);
      if (ivHotel == null) {
        break missingId;
      }

      id = R.id.iv_love;
      ImageView ivLove = (ImageView) rootView.findViewById(id);
      if (ivLove == null) {
        break missingId;
      }

      id = R.id.iv_nature;
      ImageView ivNature = (ImageView) rootView.findViewById(id);
      if (ivNature == null) {
        break missingId;
      }

      id = R.id.iv_pool;
      ImageView ivPool = (ImageView) rootView.findViewById(id);
      if (ivPool == null) {
        break missingId;
      }

      id = R.id.iv_restaurant;
      ImageView ivRestaurant = (ImageView) rootView.findViewById(id);
      if (ivRestaurant == null) {
        break missingId;
      }

      id = R.id.iv_school;
      ImageView ivSchool = (ImageView) rootView.findViewById(id);
      if (ivSchool == null) {
        break missingId;
      }

      id = R.id.iv_sports;
      ImageView ivSports = (ImageView) rootView.findViewById(id);
      if (ivSports == null) {
        break missingId;
      }

      id = R.id.iv_terrain;
      ImageView ivTerrain = (ImageView) rootView.findViewById(id);
      if (ivTerrain == null) {
        break missingId;
      }

      id = R.id.iv_two_wheeler;
      ImageView ivTwoWheeler = (ImageView) rootView.findViewById(id);
      if (ivTwoWheeler == null) {
        break missingId;
      }

      id = R.id.iv_work;
      ImageView ivWork = (ImageView) rootView.findViewById(id);
      if (ivWork == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all 25 ids were found.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root that was passed in is cast here, not a looked-up child, so a root of another
      // class fails only after every id has been found.
      return new ActivityCustomAddressBinding((ConstraintLayout) rootView, addressResults,
          buttonDelete, editAddress, editName, glIcons, imageDone, inputlayoutAddress,
          inputlayoutName, ivCafe, ivFavorite, ivFood, ivGasStation, ivHome, ivHospital, ivHotel,
          ivLove, ivNature, ivPool, ivRestaurant, ivSchool, ivSports, ivTerrain, ivTwoWheeler,
          ivWork, toolbar);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message, and throws Resources.NotFoundException itself if
    // the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // No instance is returned on this path, so callers never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
