// Stand-in for the GarveTia cloud functions; errors carry the app's code as JSON (see ExceptionHandler).
const fail = (code) => new Parse.Error(Parse.Error.SCRIPT_FAILED, JSON.stringify({ code }));
const get = (className, id) => new Parse.Query(className).get(id, { useMasterKey: true }).catch(() => null);
let cardProcessorApproves = false; // the billing service declines unless a test approves

// Place.deliveryFees: { zipCodePrefix: fee }; the longest matching prefix wins
Parse.Cloud.define('getDeliveryFee', async ({ params }) => {
    const address = await get('Address', params.addressId);
    if (!address) throw fail(501);
    const place = await get('Place', params.placeId);
    const fees = (place && place.get('deliveryEnabled') && place.get('deliveryFees')) || {};
    const zip = (address.get('zipCode') || '').replace(/\D/g, '');
    const prefix = Object.keys(fees).filter((p) => zip.startsWith(p)).sort((a, b) => b.length - a.length)[0];
    if (prefix === undefined) throw fail(502);
    return fees[prefix];
});

Parse.Cloud.define('validateCoupon', async ({ params, user }) => {
    const code = String(params.couponCode).trim().toUpperCase();
    const coupon = await new Parse.Query('Coupon').equalTo('code', code).first({ useMasterKey: true });
    if (!coupon || (coupon.get('expiration') && coupon.get('expiration') < new Date())) throw fail(301);
    if (coupon.get('usesLeft') !== undefined && coupon.get('usesLeft') <= 0) throw fail(302);
    const ids = (key) => (coupon.get(key) || []).map((o) => o.id);
    if (coupon.has('places') && !ids('places').includes(params.placeId)) throw fail(303);
    if (coupon.has('users') && !(user && ids('users').includes(user.id))) throw fail(304);
    return coupon;
});

Parse.Cloud.define('addCreditCard', async ({ params, user }) => {
    const card = new Parse.Object('CreditCard', {
        brand: params.brand, lastDigits: String(params.number).slice(-4), holder: params.holder,
    });
    card.setACL(new Parse.ACL(user));
    await card.save(null, { useMasterKey: true });
    user.add('creditCards', card);
    await user.save(null, { useMasterKey: true });
    return card;
}, { requireUser: true });

Parse.Cloud.define('payCart', async ({ params }) => {
    const cart = await get('Cart', params.cartId);
    if (!cart || !cart.get('creditCard') || !cardProcessorApproves) {
        throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Payment declined');
    }
    cart.set('paid', true);
    await cart.save(null, { useMasterKey: true });
}, { requireUser: true });

Parse.Cloud.define('setCardProcessorApproves', ({ params }) => {
    cardProcessorApproves = params.approves === true;
    return cardProcessorApproves;
}, { requireMaster: true });
