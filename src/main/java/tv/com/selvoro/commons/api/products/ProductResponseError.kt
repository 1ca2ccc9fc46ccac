/*
 * Error details attached to a product entry; the client reads only codigo_erro.
 */
package tv.com.selvoro.commons.api.products

data class ProductResponseError(
        val codigo_erro: Long,
        val titulo: String,
        val descricao: String,
        val mensagem_atendimento: String,
        val url_atendimento: String,
        val button_label: String
)
