package com.obmeren.ocr

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Fields of a vehicle certificate, as the certificate OCR names them.
 */
class WordsResult(
    @SerializedName("CertificationNo") val certificationNo: String? = null,
    @SerializedName("Manufacturer") val manufacturer: String? = null,
    @SerializedName("CertificateDate") val certificateDate: String? = null,
    @SerializedName("CarBrand") val carBrand: String? = null,
    @SerializedName("CarName") val carName: String? = null,
    @SerializedName("CarModel") val carModel: String? = null,
    @SerializedName("VinNo") val vinNo: String? = null,
    @SerializedName("CarColor") val carColor: String? = null,
    @SerializedName("EngineType") val engineType: String? = null,
    @SerializedName("EngineNo") val engineNo: String? = null,
    @SerializedName("FuelType") val fuelType: String? = null,
    @SerializedName("Displacement") val displacement: String? = null,
    @SerializedName("EmissionStandard") val emissionStandard: String? = null,
    @SerializedName("Power") val power: String? = null,
    @SerializedName("TyreNum") val tyreNum: String? = null,
    @SerializedName("Wheelbase") val wheelbase: String? = null,
    @SerializedName("AxleNum") val axleNum: String? = null,
    @SerializedName("SteeringType") val steeringType: String? = null,
    @SerializedName("TotalWeight") val totalWeight: String? = null,
    @SerializedName("SaddleMass") val saddleMass: String? = null,
    @SerializedName("LimitPassenger") val limitPassenger: String? = null,
    @SerializedName("SpeedLimit") val speedLimit: String? = null,
    @SerializedName("ManufactureDate") val manufactureDate: String? = null,
    @SerializedName("ChassisModel") val chassisModel: String? = null,
    @SerializedName("ChassisID") val chassisID: String? = null,
    @SerializedName("SeatingCapacity") val seatingCapacity: String? = null,
    @SerializedName("QualifySeal") val qualifySeal: String? = null,
    @SerializedName("CGSSeal") val CGSSeal: String? = null
) : Serializable
