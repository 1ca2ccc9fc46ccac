package com.selvoro.video.player.base

/**
 * All values must stay distinct, because each when below matches on the first equal branch.
 */
@Suppress("unused")
object ErrorCode {
    /**
     * This code is attributed when something unexpected happens while the video
     * is loading.
     */
    const val UNEXPECTED_LOAD_ERROR = 1016

    /**
     * This code is attributed when the player type is not supported for the
     * given parameters.
     */
    const val PLAYER_NOT_SUPPORTED_ERROR = 1017

    /**
     * These have no entry in either mapping below, so they get the else results.
     */
    const val PLAYBACK_TYPE_SOURCE_ERROR = 1018

    const val PLAYBACK_TYPE_RENDERER_ERROR = 1019

    const val PLAYBACK_TYPE_UNEXPECTED_ERROR = 1020

    /**
     * This code is attributed when the video cannot be shown in the current region.
     */
    const val GEOBLOCK = 1002

    /**
     * This error code occurs when the video is not available in the current location.
     */
    const val GEOFENCING = 1006

    /**
     * This code is attributed when the video has display restrictions.
     */
    const val RESTRICTED_CONTENT = 1007

    /**
     * This code is attributed when not authorized as subscribed to watch a
     *  video, but there is a subscriber-only video.
     */
    const val AUTHENTICATION = 1000

    /**
     * This code is attributed when there is no internet connection.
     */
    const val NETWORK_ERROR = 1011

    /**
     * This error code is attributed when the video is not found.
     */
    const val VIDEO_NOT_FOUND = 1004

    /**
     * This code is attributed when there are too many active sessions using the
     * same account.
     */
    const val SIMULTANEOUS_ACCESS = 1003

    /**
     * This error code occurs when the content is available only for registered devices.
     */
    const val DEVICE_UNAUTHORIZED = 1001

    /**
     * This code is attributed to all errors related to the system time of the device.
     */
    const val TIMESTAMP_ERROR = 1009

    /**
     * This code is attributed to all errors related to the resource loading process.
     */
    const val RESOURCE_LOAD_ERROR = 1010

    /**
     * This code is attributed when the user lacks the permissions needed to view the resources
     * considered as protected.
     */
    const val FORBIDDEN_ERROR = 1013

    /**
     * Code 1015 is used when there are required parameters missing or incorrect ones, so
     * the server refused to process the request.
     */
    const val BAD_REQUEST_ERROR = 1015

    /**
     * Code 1014 is used when DAI is not available.
     */
    const val DAI_ERROR = 1014

    /**
     * Error code that will be triggered when the content is available only with
     * location information.
     */
    const val LOCATION_UNAVAILABLE = 1005

    /**
     * Code 1012 is used when the service is temporarily unavailable.
     */
    const val SERVICE_UNAVAILABLE_ERROR = 1012

    /**
     * Short code for internal reporting. Unlisted codes, such as 1018–1020, also give
     * "load-error", so they cannot be told apart from RESOURCE_LOAD_ERROR by this string alone.
     */
    internal fun errorInternalDescription(errorCode: Int) = when (errorCode) {
        GEOBLOCK -> "GB"
        RESOURCE_LOAD_ERROR -> "load-error"
        DEVICE_UNAUTHORIZED -> "DEV"
        AUTHENTICATION -> "AUT"
        SIMULTANEOUS_ACCESS -> "simultaneous-access"
        TIMESTAMP_ERROR -> "TER"
        LOCATION_UNAVAILABLE -> "location-unavailable"
        GEOFENCING -> "geofencing"
        VIDEO_NOT_FOUND -> "NF"
        RESTRICTED_CONTENT -> "restricted-content-error"
        NETWORK_ERROR -> "network-error"
        SERVICE_UNAVAILABLE_ERROR -> "service-unavailable-error"
        FORBIDDEN_ERROR -> "http-403"
        DAI_ERROR -> "dai-error"
        BAD_REQUEST_ERROR -> "bad-request"
        UNEXPECTED_LOAD_ERROR -> "unexpected-error"
        PLAYER_NOT_SUPPORTED_ERROR -> "player-type-not-supported-error"
        else -> "load-error"
    }

    /**
     * User-facing text in Portuguese. Unlisted codes get the generic "cannot show the video"
     * message.
     */
    fun messageFor(errorCode: Int) = when (errorCode) {
        GEOBLOCK -> "O vídeo não pode ser exibido nesta região"
        RESOURCE_LOAD_ERROR -> "Recurso não disponível"
        DEVICE_UNAUTHORIZED -> "Conteúdo disponível apenas para dispositivos cadastrados"
        AUTHENTICATION -> "Conteúdo disponível apenas para assinantes"
        SIMULTANEOUS_ACCESS -> "Existem muitas sessões ativas utilizando esta conta. Por favor, pare de " +
            "assistir em algum dispositivo para continuar."
        TIMESTAMP_ERROR -> "O dispositivo está com o horário diferente do servidor"
        LOCATION_UNAVAILABLE -> "Conteúdo disponível apenas com informação de localização"
        GEOFENCING -> "O vídeo não esta disponível nesta localidade"
        VIDEO_NOT_FOUND -> "Vídeo não encontrado"
        RESTRICTED_CONTENT -> "Este vídeo possui restrições de exibição"
        NETWORK_ERROR -> "Não há conexão com a internet, " +
            "conecte-se à internet e tente novamente."
        SERVICE_UNAVAILABLE_ERROR -> "Serviço temporariamente indisponível. Por favor, tente mais tarde."
        FORBIDDEN_ERROR -> "Você não tem permissão para acessar este conteúdo."
        DAI_ERROR -> "DAI não disponível"
        BAD_REQUEST_ERROR -> "Campos inválidos ou ausentes"
        UNEXPECTED_LOAD_ERROR -> "Algo inesperado aconteceu durante o carregamento do vídeo"
        PLAYER_NOT_SUPPORTED_ERROR -> "O tipo do player não é suportado para os parâmetros fornecidos"
        else -> "Não foi possível exibir o vídeo"
    }
}
