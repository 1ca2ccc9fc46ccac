package tv.com.selvoro.commons.api.products
